/*
 * Shows two grids of app entries, a home list capped at five and a "more" list, and lets the user
 * move entries between them, reorder the home list and save the result to the server. onCreate
 * reads the auth token and reg id, builds the views and navigation bar, then initData sends two
 * requests to one list endpoint that differ only in appType. Each response refills its shared list
 * and builds a new adapter over it. The right navigation button turns edit mode on and off through
 * setEditing, and a tap while it reads 完成 calls saveNoun, which reloads both lists once the server
 * answers. Outside edit mode a tap opens the entry's page, or opens a login dialog whose target is
 * kept in isLoginClick and opened on a later onResume once a token exists.
 */
package com.gardevik.appproduct.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.http.request.SimpleCallback;
import cn.talrolor.lib.network.http.model.BodyType;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.RequestBodies;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.dialog.LoginCenterDialog;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.x.ToastUtils;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.widget.loading.LoadingView;
import cn.talrolor.lib.widget.navigationbar.GravityConverter;
import cn.talrolor.lib.widget.navigationbar.NavigationBarProvider;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.view.NavigationButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.adapter.NounMeAdpter;
import com.gardevik.appproduct.adapter.NounMoreAdpter;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.model.bean.NounApiBean;
import com.gardevik.appproduct.model.bean.UmengBean;
import com.gardevik.gzhjy.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class NounManagerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both adapters are replaced by new instances on every list response, and edit-mode taps
     * change the two lists below directly and then notify these adapters.
     */
    private NounMeAdpter nounMeAdapter;
    private NounMoreAdpter nounMoreAdapter;
    /**
     * Holds at most five entries after edit-mode taps in the more grid (see the cap in
     * initMoreNoun), and is posted as homeLists in the order the user dragged it into.
     */
    private List<NounApiBean.DataBean> nounMeList = new ArrayList<>();//返回首页数据
    private List<NounApiBean.DataBean> nounMoreList = new ArrayList<>();//返回保存功能
    /**
     * True while the screen is in edit mode; setEditing toggles it, and onResume skips reloading
     * while it is set so unsaved moves survive.
     */
    private boolean isEditing = false;
    /**
     * Pairs a display name with an analytics event key; addUmeng matches tapped app names against
     * the names by substring.
     */
    List<UmengBean> umengList = new ArrayList<>();
    private LinearLayout noun_manager_add_ll, noun_manager_is_login_top_ll, noun_manager_is_login_bottom_ll, noun_no_me_ll;
    private String loginToken;
    private String regid;
    private TextView noun_no_me_tv,noun_manager_sort,rv_me_top_view,more_rv_bottom_view,more_rv_bottom_view2;
    private FrameLayout lib_navbar_fl;
    /**
     * URL of a gated app the user chose to log in for; empty means nothing is pending. onResume
     * opens it once a token exists and then resets it.
     */
    private String isLoginClick = "";
    private SwipeRecyclerView me_noun_rv, more_noun_rv;
    private NavigationButton rightButton;
    private LoginCenterDialog loginCenterDialog;
    private LoadingView noun_loading;
    private TextView noun_go_login_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.initWindow(this);
        setContentView(R.layout.activity_noun_manager);
        // The token is read again in onResume, but regid is read only here and reused by every
        // request.
        loginToken = AuthStore.getAuthToken();
        regid = AuthStore.getRegId();
        // initView must run before initData, because initData uses rightButton (assigned in
        // initNavBar) and noun_loading, which initView looks up.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loginToken = AuthStore.getAuthToken();
        // A pending target is opened only if the user came back logged in, for example after
        // confirming the dialog in showGoLoginDialog and finishing the login page.
        if (!ViewUtils.isEmpty(isLoginClick) && !ViewUtils.isEmpty(loginToken)) {
            WebComponentRegistry.getHelper().openUrl(this, isLoginClick);
            isLoginClick = "";
        } else {
            // Clearing the target in both branches means it is tried on the first resume after the
            // dialog only; returning without logging in drops it.
            isLoginClick = "";
        }
        // The bottom login prompt is shown only when logged out and not editing; setEditing
        // applies the same rule when edit mode ends.
        if (ViewUtils.isEmpty(loginToken) && !isEditing) {
            noun_manager_is_login_bottom_ll.setVisibility(View.VISIBLE);
        } else {
            noun_manager_is_login_bottom_ll.setVisibility(View.GONE);
        }
        // Both lists are requested again on every resume outside edit mode, so a login or logout
        // made elsewhere changes which apps come back; an unsaved arrangement is kept.
        if (!isEditing) {
            initData();
        }
    }

    private void initView() {
        lib_navbar_fl = findViewById(R.id.lib_navbar_fl);
        // Must come before the later lookups that are used by click handlers, since it assigns
        // rightButton.
        initNavBar();
        noun_manager_sort = findViewById(R.id.noun_manager_sort);
        noun_manager_is_login_top_ll = findViewById(R.id.noun_manager_is_login_top_ll);
        me_noun_rv = findViewById(R.id.me_noun_rv);
        more_noun_rv = findViewById(R.id.more_noun_rv);
        noun_manager_is_login_bottom_ll = findViewById(R.id.noun_manager_is_login_bottom_ll);
        noun_loading=findViewById(R.id.noun_loading);
        noun_no_me_ll = findViewById(R.id.noun_no_me_ll);
        rv_me_top_view= findViewById(R.id.rv_me_top_view);
        noun_no_me_tv = findViewById(R.id.noun_no_me_tv);
        noun_go_login_tv = findViewById(R.id.noun_go_login_tv);
        noun_go_login_tv.setOnClickListener(this);
        more_rv_bottom_view= findViewById(R.id.more_rv_bottom_view);
        more_rv_bottom_view2= findViewById(R.id.more_rv_bottom_view2);
        noun_manager_add_ll = findViewById(R.id.noun_manager_add_ll);
        noun_manager_add_ll.setOnClickListener(this);
        // Initial prompt state uses the token read in onCreate; onResume recomputes it from a
        // fresh token.
        if (ViewUtils.isEmpty(loginToken)) {
            noun_manager_is_login_bottom_ll.setVisibility(View.VISIBLE);
        } else {
            noun_manager_is_login_bottom_ll.setVisibility(View.GONE);
        }

        //应用名称与友盟统计事件的对应关系
        umengList.clear();
        // Because matching uses contains, any app name that includes one of these names fires that
        // event, for example an entry whose name holds "保证金".
        umengList.add(new UmengBean("我的项目", "btn_my_project"));
        umengList.add(new UmengBean("保证金", "btn_deposit"));
        umengList.add(new UmengBean("办事指南", "btn_enchiridion"));
        umengList.add(new UmengBean("今日开标", "btn_today_bid_opening"));
        umengList.add(new UmengBean("交易信息", "btn_transaction_information"));
        umengList.add(new UmengBean("综合动态", "btn_comprehensive_news"));
    }

    //接口请求
    private void initData() {
        //先直接显示
        noun_loading.setVisibility(View.VISIBLE);
        // On the first call nounMeList is still empty, so the button stays hidden until the
        // home-list response shows it.
        if(nounMeList.size()==0){
            rightButton.setVisiable(false);
        }else{
            rightButton.setVisiable(true);
        }
        // The two requests run independently and in either order. Only the more-list callback
        // hides the loading view.
        getNounMeData();
        getNounMoreData();
    }

    private void initNavBar() {
        final NavigationBar bar = NavigationBarProvider.getInstance().createNavigationBar(this);
        lib_navbar_fl.addView(bar.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        GravityConverter.apply(this, bar, NavigationBarProvider.getInstance().getNavigationStyle());
        bar.getTitleView().setText("全部应用");
        bar.getRightButton().setVisiable(true);
        rightButton = bar.getRightButton();
        // "管理" is the label outside edit mode. setEditing switches between it and "完成".
        rightButton.setText("管理");
        rightButton.setFontColor("#4A8DFF");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped, so one tap cannot both save and toggle twice.
                if (BaseFragment.isFastDoubleClick()) {
                    return;
                }
                // The label reads "完成" only in edit mode, so this tap ends editing. The save is
                // sent before setEditing flips isEditing.
                if (rightButton.getTextString().equals("完成")) {
                    noun_loading.setVisibility(View.VISIBLE);
                    UMengManager.getInstance().addClickSuccessNumber("btn_whole_application");
                    saveNoun();
                }
                // setEditing below rewrites the label from the new isEditing value, so the final
                // label always matches the mode.
                rightButton.setText(rightButton.getTextString() == "管理" ? "完成" : "管理");
                // With an empty home list the button is hidden and the add prompt shown, so edit
                // mode is entered again only through noun_manager_add_ll.
                if (nounMeList.size()==0) {
                    rightButton.setVisiable(false);
                    noun_manager_add_ll.setVisibility(View.VISIBLE);
                    noun_no_me_ll.setVisibility(View.GONE);
                    noun_manager_sort.setVisibility(View.GONE);
                }
                setEditing();
            }
        });
        bar.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the back button sends no save, so unsaved moves are lost.
                finish();
            }
        });
    }

    //保存最新首页与功能页数据
    private void saveNoun() {
        // No request is sent when the more list is empty, so the loading view is hidden here
        // because no callback will hide it. The caller still leaves edit mode.
        if (nounMoreList.isEmpty()) {
            noun_loading.setVisibility(View.GONE);
            return;
        }
        String pathUrl = DomainManager.getApiUrl(AppConstant.NOUNSAVE);
        Map<String, Object> params = new HashMap<String, Object>();//传入参数区
        // Sends whole lists, so the home order from dragging is the order saved. moreLists is the
        // list as filtered by initMoreNoun, so login-only apps removed while logged out are not
        // included.
        params.put("homeLists",nounMeList);
        params.put("moreLists",nounMoreList);
        params.put("regId", ""+regid);
        String paramsS = JsonUtils.toJson(params);
        Log.d("保存更改",pathUrl+"::"+paramsS);
        new Request.RequestBuilder(

        ).url(pathUrl
        ).method(HttpMethod.HttpPost
        ).body(RequestBodies.create(BodyType.JSON, paramsS
        )
        ).withToken(true
        ).tag("getSaveNounList"
        ).showErrorMsg(true
        ).callback(new SimpleCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                Log.d("保存功能返回数据","::"+response.body);
                if (response.isSuccessful() && response != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response.getBody());
                        if (jsonObject != null) {
                            // A "code" of 0 in the JSON body counts as saved, and any other value
                            // shows the failure toast. A body that does not parse shows no toast.
                            if (jsonObject.getIntValue("code") == 0) {
                                ToastUtils.showToast(AppContext.getApplication(), "保存成功", false);
                            } else {
                                ToastUtils.showToast(AppContext.getApplication(), "保存失败，请稍后重试", false);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Both lists are reloaded after any answer, whatever the HTTP status or "code"
                // value, so the screen shows what the server now holds and the loading view hides.
                getNounMeData();
                getNounMoreData();
            }
        }
        ).build(
        ).execute();
    }

    //切换编辑状态
    private void setEditing() {
        // Each call inverts the mode, so the add prompt and the nav button each rely on a single
        // call to switch between the two states.
        isEditing = !isEditing;
        // If either list response has not arrived yet, no adapter exists and only the view states
        // below change.
        if (nounMeAdapter != null && nounMoreAdapter != null) {
            nounMeAdapter.changetShowImage(isEditing);
            nounMoreAdapter.changetShowImage(isEditing);
        }
        if (isEditing) {
            rightButton.setText("完成");
            // Drag reordering is allowed on the home grid only and only while editing. initMeNoun
            // also turns it off whenever it builds a new adapter.
            me_noun_rv.setLongPressDragEnabled(true);
            noun_manager_is_login_top_ll.setVisibility(View.GONE);
            noun_manager_sort.setVisibility(View.VISIBLE);
            more_rv_bottom_view.setVisibility(View.VISIBLE);
            more_rv_bottom_view2.setVisibility(View.VISIBLE);
            rv_me_top_view.setVisibility(View.VISIBLE);
            noun_manager_is_login_bottom_ll.setVisibility(View.GONE);
        } else {
            rightButton.setText("管理");
            me_noun_rv.setLongPressDragEnabled(false);
            noun_manager_is_login_top_ll.setVisibility(View.VISIBLE);
            noun_manager_sort.setVisibility(View.GONE);
            more_rv_bottom_view.setVisibility(View.GONE);
            more_rv_bottom_view2.setVisibility(View.GONE);
            rv_me_top_view.setVisibility(View.GONE);
            if (ViewUtils.isEmpty(loginToken)) {
                noun_manager_is_login_bottom_ll.setVisibility(View.VISIBLE);
            } else {
                noun_manager_is_login_bottom_ll.setVisibility(View.GONE);
            }
        }
        // Applied after both branches, so the sort hint stays hidden whenever the home list is
        // empty, even in edit mode.
        if(nounMeList.size()==0){
            noun_manager_sort.setVisibility(View.GONE);
        }
        // A full refresh makes every cell redraw with or without its edit marker.
        if (nounMeAdapter != null) {
            nounMeAdapter.notifyDataSetChanged();
        }
        if (nounMoreAdapter != null) {
            nounMoreAdapter.notifyDataSetChanged();
        }
    }

    //请求网络-我的功能
    private void getNounMeData() {
        String pathUrl = DomainManager.getApiUrl(AppConstant.NOUNAPPLIST);
        Map<String, Object> params = new HashMap<String, Object>();//传入参数区
        // "0" requests the home list, while getNounMoreData sends "1" for the more list.
        // loginStatus is true when a token is present.
        params.put("appType", "0");
        params.put("loginStatus", StringUtils.isNotEmpty(loginToken));
        params.put("regId", ""+regid);
        String paramsS = JsonUtils.toJson(params);
        Log.d("获取路径",pathUrl+"::"+paramsS);
        new Request.RequestBuilder(

        ).url(pathUrl
        ).method(HttpMethod.HttpPost
        ).body(RequestBodies.create(BodyType.JSON, paramsS
        )
        ).withToken(true
        ).tag("getAppList"
        ).showErrorMsg(true
        ).callback(new SimpleCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                if (response.isSuccessful() && response != null) {
                    try {
                        Log.d("我的功能返回数据",response.body);
                        NounApiBean bean = JsonUtils.parseObject(response.body, NounApiBean.class);
                        if (bean != null) {
                            // Non-empty data replaces the home list and shows the grid. Null or
                            // empty data hides the grid and the manage button and shows the add
                            // prompt instead.
                            if(bean.getData()!=null&&bean.getData().size()!=0) {
                                nounMeList.clear();
                                nounMeList.addAll(bean.getData());
                                me_noun_rv.setVisibility(View.VISIBLE);
                                noun_manager_add_ll.setVisibility(View.GONE);
                                rightButton.setVisiable(true);
                            }else{
                                me_noun_rv.setVisibility(View.GONE);
                                noun_manager_add_ll.setVisibility(View.VISIBLE);
                                rightButton.setVisiable(false);
                                noun_manager_add_ll.setVisibility(View.VISIBLE);
                                noun_no_me_ll.setVisibility(View.GONE);
                                noun_manager_sort.setVisibility(View.GONE);
                            }
                            // The adapter is rebuilt in both branches, over whatever nounMeList
                            // now holds.
                            initMeNoun();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        ).build(
        ).execute();
    }

    //请求网络-保存功能
    private void getNounMoreData() {
        String pathUrl = DomainManager.getApiUrl(AppConstant.NOUNAPPLIST);
        Map<String, Object> params = new HashMap<String, Object>();//传入参数区
        params.put("appType", "1");
        params.put("loginStatus", StringUtils.isNotEmpty(loginToken));
        params.put("regId", ""+regid);
        String paramsS = JsonUtils.toJson(params);
        Log.d("获取路径",pathUrl+"::"+paramsS);
        new Request.RequestBuilder(

        ).url(pathUrl
        ).method(HttpMethod.HttpPost
        ).body(RequestBodies.create(BodyType.JSON,paramsS)
        ).withToken(true
        ).tag("getSaveList"
        ).showErrorMsg(true
        ).callback(new SimpleCallback() {
            @Override
            public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                super.onResponse(request, response);
                // Hidden before the success check, so a failed more-list request still removes the
                // loading view. The home-list response never touches it.
                noun_loading.setVisibility(View.GONE);
                if (response.isSuccessful() && response != null) {
                    try {
                        Log.d("功能返回数据",response.body);
                        NounApiBean bean = JsonUtils.parseObject(response.body, NounApiBean.class);
                        if (bean != null) {
                            // Null data leaves the list and adapter as they were. An empty list
                            // clears the list and builds an empty grid.
                            if(bean.getData()!=null){
                                nounMoreList.clear();
                                nounMoreList.addAll(bean.getData());
                                initMoreNoun();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        ).build(
        ).execute();
    }

    //首页数据
    private void initMeNoun() {
        // The adapter shares nounMeList, which is why edits to the list followed by notify calls
        // update the grid.
        nounMeAdapter = new NounMeAdpter(this, nounMeList);
        me_noun_rv.setLongPressDragEnabled(false);
        // Five columns, matching the cap of five home entries checked in initMoreNoun.
        me_noun_rv.setLayoutManager(new GridLayoutManager(this, 5));
        nounMeAdapter.setOnItemClickListener(new NounMeAdpter.NounMeClickListener() {//设置item子view的点击事件
            @Override
            public void onItemClick(View view, int position, NounMeAdpter.NounMeHolder viewHolder, List<NounApiBean.DataBean> data) {
                if (BaseFragment.isFastDoubleClick()) {
                    return;
                }
                if (!isEditing) {
                    // An entry named "更多" opens another instance of this same activity instead of
                    // a web page.
                    if (data.get(position).getAppName().equals("更多")) {
                        startActivity(new Intent(NounManagerActivity.this, NounManagerActivity.class));
                    } else if ((ViewUtils.isEmpty(loginToken) && data.get(position).isLoginSeeApp())||
                            (ViewUtils.isEmpty(loginToken) && data.get(position).getAppCode().equals("H0005"))) {
                        // A logged-out user tapping a login-only entry, or the entry with app code
                        // "H0005", gets the login dialog instead of the page.
                        showGoLoginDialog(data.get(position));
                    } else {
                        // Opens the entry's route through the H5 base URL, then records the
                        // matching click events.
                        WebComponentRegistry.getHelper().openUrl(NounManagerActivity.this, DomainManager.getH5Url(data.get(position).getUiRouteUrl()));
                        addUmeng(position, data);
                        if(data.get(position).getAppName().equals("标讯订阅")){
                            UMengManager.getInstance().addNewsSuccessNumber("全部应用");
                        }
                    }
                } else {//编辑状态时的点击事件
                    // In edit mode, tapping a home entry appends it to the more list and removes
                    // the first equal entry from the home list.
                    nounMoreList.add(data.get(position));
                    nounMeList.remove(data.get(position));
                    if(nounMeList.size()!=0){
                        rightButton.setVisiable(true);
                        rv_me_top_view.setVisibility(View.VISIBLE);
                        me_noun_rv.setVisibility(View.VISIBLE);
                        noun_manager_add_ll.setVisibility(View.GONE);
                        noun_manager_sort.setVisibility(View.VISIBLE);
                        noun_no_me_ll.setVisibility(View.GONE);
                    }else{
                        // The empty-home hint appears only while the label reads 完成. The grid,
                        // sort hint and top view collapse either way.
                        if(rightButton.getTextString().equals("完成")){
                            noun_no_me_ll.setVisibility(View.VISIBLE);
                            noun_manager_add_ll.setVisibility(View.GONE);
                        }
                        noun_manager_sort.setVisibility(View.GONE);
                        rv_me_top_view.setVisibility(View.GONE);
                        me_noun_rv.setVisibility(View.GONE);
                    }
                    // Both adapters are refreshed because an entry left one list and joined the
                    // other.
                    nounMeAdapter.notifyDataSetChanged();
                    nounMoreAdapter.notifyDataSetChanged();
                }
            }
        });
        meNounItemMove();
        me_noun_rv.setAdapter(nounMeAdapter);
    }

    private void addUmeng(int position, List<NounApiBean.DataBean> data) {
        // Every matching pair fires its event, so a name that contains two listed names records
        // both. For example, "我的项目" records btn_my_project.
        for (int i = 0; i < umengList.size(); i++) {
            if (data.get(position).getAppName().contains(umengList.get(i).getApp_name())) {
                UMengManager.getInstance().addClickSuccessNumber(umengList.get(i).getUmeng_type());
            }
        }
    }

    //功能页数据
    private void initMoreNoun() {
        // The loop walks a copy so that removing from nounMoreList does not shift its indices. For
        // example, with [A(login-only), B] and no token, A is removed and B is still reached at
        // index 1 of the copy.
        List<NounApiBean.DataBean> firstNounList = new ArrayList<>();
        firstNounList.clear();
        firstNounList.addAll(nounMoreList);
        for (int i = 0; i < firstNounList.size(); i++) {
            if (firstNounList.get(i).isLoginSeeApp() && ViewUtils.isEmpty(loginToken)) {
                nounMoreList.remove(firstNounList.get(i));
            }
        }
        // Built after filtering, so logged-out users never see login-only entries in this grid.
        nounMoreAdapter = new NounMoreAdpter(this, nounMoreList);
        more_noun_rv.setLayoutManager(new GridLayoutManager(this, 5));
        more_noun_rv.setAdapter(nounMoreAdapter);
        // The listener is set after setAdapter. The adapter reads it only when a cell is tapped,
        // so the order does not matter.
        nounMoreAdapter.setOnItemClickListener(new NounMoreAdpter.NounMoreClickListener() {//设置item子view的点击事件
            @Override
            public void onItemClick(View view, int position, NounMoreAdpter.NounMoreHolder viewHolder, List<NounApiBean.DataBean> data) {
                if (BaseFragment.isFastDoubleClick()) {
                    return;
                }
                if (!isEditing) {
                    if (data.get(position).getAppName().equals("更多")) {
                        startActivity(new Intent(NounManagerActivity.this, NounManagerActivity.class));
                    } else if ((ViewUtils.isEmpty(loginToken) && data.get(position).isLoginSeeApp())||
                            (ViewUtils.isEmpty(loginToken) && data.get(position).getAppCode().equals("H0005"))) {
                        showGoLoginDialog(data.get(position));
                    } else {
                        WebComponentRegistry.getHelper().openUrl(NounManagerActivity.this, DomainManager.getH5Url(data.get(position).getUiRouteUrl()));
                        addUmeng(position, data);
                        if(data.get(position).getAppName().equals("标讯订阅")){
                            UMengManager.getInstance().addNewsSuccessNumber("全部应用");
                        }
                    }
                } else {
                    // With five home entries the tap only shows a toast and nothing moves. With
                    // four, the entry is appended and the home list reaches five.
                    if (nounMeList.size()==5) {
                        ToastUtils.showToast(NounManagerActivity.this, "首页最多可添加5个功能", false);
                        return;
                    }
                    // The new entry goes to the end of the home list, and the first equal entry is
                    // taken out of the more list.
                    nounMeList.add(data.get(position));
                    nounMoreList.remove(data.get(position));
                    if(nounMeList.size()!=0){
                        rightButton.setVisiable(true);
                        rv_me_top_view.setVisibility(View.VISIBLE);
                        me_noun_rv.setVisibility(View.VISIBLE);
                        noun_manager_add_ll.setVisibility(View.GONE);
                        noun_manager_sort.setVisibility(View.VISIBLE);
                        noun_no_me_ll.setVisibility(View.GONE);
                    }else{
                        if(rightButton.getTextString().equals("完成")){
                            noun_no_me_ll.setVisibility(View.VISIBLE);
                            noun_manager_add_ll.setVisibility(View.GONE);
                        }
                        noun_manager_sort.setVisibility(View.GONE);
                        rv_me_top_view.setVisibility(View.GONE);
                        me_noun_rv.setVisibility(View.GONE);
                    }
                    nounMeAdapter.notifyDataSetChanged();
                    nounMoreAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (BaseFragment.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.noun_manager_add_ll:
                // Starts editing from the empty state: the add prompt gives way to the empty-home
                // hint and the manage button returns before setEditing switches the mode.
                noun_manager_add_ll.setVisibility(View.GONE);
                rightButton.setVisiable(true);
                noun_manager_sort.setVisibility(View.GONE);
                noun_no_me_ll.setVisibility(View.VISIBLE);
                setEditing();
                break;
            case R.id.noun_go_login_tv:
                // Opens the login page with no pending target, so onResume opens nothing extra
                // after this login.
                WebComponentRegistry.getHelper().openUrl(this, DomainManager.getH5LoginUrl());
                UMengManager.getInstance().addLoginSuccessNumber("全部应用");
                break;
        }
    }

    private void meNounItemMove() {
        me_noun_rv.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                //拖动的ViewHolder的position
                int fromPosition = srcHolder.getAdapterPosition();
                //目标ViewHolder的position
                int toPosition = targetHolder.getAdapterPosition();
                Collections.swap(nounMeList, fromPosition, toPosition);//交换position
                //交换fromPosition,toPosition上的item
                nounMeAdapter.notifyItemMoved(fromPosition, toPosition);
                // Returning true accepts the move so the drag can continue.
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                int adapterPosition = srcHolder.getAdapterPosition();
                // A dismissed entry is removed from the home list only and is not added to the
                // more list.
                nounMeList.remove(adapterPosition);
                //通知RecyclerView刷新
                nounMeAdapter.notifyItemRemoved(adapterPosition);
            }
        });
    }

    private void showGoLoginDialog(NounApiBean.DataBean dataBean) {
        String noteString = "登录后可进入到相应的功能页";
        // The first matching name picks the message and the login event. Names matching none get
        // the default message and record no event.
        if (dataBean.getAppName().contains("标讯订阅")) {
            UMengManager.getInstance().addLoginSuccessNumber("标讯订阅");
            noteString = "登录后查看我的订阅信息";
        } else if (dataBean.getAppName().contains("保证金")) {
            noteString = "登录后查看我的保证金";
            UMengManager.getInstance().addLoginSuccessNumber("保证金");
        } else if (dataBean.getAppName().contains("我的项目")) {
            noteString = "登录后查看我的项目信息";
            UMengManager.getInstance().addLoginSuccessNumber("我的项目");
        }
        loginCenterDialog = new LoginCenterDialog(this, noteString, new LoginCenterDialog.LoginCenterDialogListener() {
            @Override
            public void onResult(Dialog dialog, boolean confirm) {
                if (confirm) {
                    // The target page is stored before the login page opens, so onResume can open
                    // it once a token exists.
                    isLoginClick = DomainManager.getH5Url(dataBean.getUiRouteUrl());
                    WebComponentRegistry.getHelper().openUrl(NounManagerActivity.this, DomainManager.getH5LoginUrl());
                    // Overrides the transition of the login page just opened with the library's
                    // bottom-in and bottom-out animations.
                    overridePendingTransition(cn.talrolor.lib.util.R.anim.anim_bottom_in, cn.talrolor.lib.util.R.anim.anim_bottom_out);
                } else {
                    loginCenterDialog.dismiss();
                }
                // The dialog is dismissed in both branches, so confirming also closes it.
                loginCenterDialog.dismiss();
            }
        });
        loginCenterDialog.show();
    }
}
