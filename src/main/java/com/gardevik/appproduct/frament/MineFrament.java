/*
 * Builds the "mine" tab: a header showing login state or the profile, a favourites row, and a
 * fixed list of four settings rows that open H5 pages. initData reads the auth token into a field.
 * When logged out it shows the login prompt and default avatar and clears the stored name and
 * phone. When logged in it fetches the profile, which fills the header and updates AuthStore.
 * onResume calls goRefresh, which reruns initData, so the header is rebuilt on every resume.
 * Clicks that need login go through openOrLogin, which sends logged-out users to the H5 login page
 * instead of the target.
 */
package com.gardevik.appproduct.frament;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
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
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebComponentRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gardevik.appproduct.adapter.MineAdpter;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.model.bean.MineBean;
import com.gardevik.gzhjy.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 首页的我的的Frament
 */
@Keep
public class MineFrament extends BaseFragment implements View.OnClickListener {
    /**
     * Set to the account page URL only when that row is tapped while logged out. Nothing in this
     * class clears or reads it.
     */
    public String isLoginGoUrl = "";
    private SwipeRecyclerView app_mine_rv;
    private ImageView app_mian_head_icon;
    private LinearLayout app_mine_collect_ll;
    private LinearLayout mine_top_login_ll;
    private TextView app_mine_name;
    private TextView app_mian_login;
    private LoginCenterDialog loginCenterDialog;
    /**
     * Cached by initData and read by openOrLogin and the list click handler. It is only as fresh
     * as the last initData call, which runs on every onResume.
     */
    private String token;

    @Override
    protected int getContentView() {
        return R.layout.app_fragment_mine;
    }

    @Override
    protected void initView(View view) {
        app_mian_head_icon = view.findViewById(R.id.app_mian_head_icon);
        mine_top_login_ll = view.findViewById(R.id.mine_top_login_ll);
        app_mine_name = view.findViewById(R.id.app_mine_name);
        app_mian_login = view.findViewById(R.id.app_mian_login);
        app_mine_rv = view.findViewById(R.id.app_mine_rv);
        app_mine_collect_ll = view.findViewById(R.id.app_mine_collect_ll);
        mine_top_login_ll.setOnClickListener(this);
        app_mine_collect_ll.setOnClickListener(this);
        final List<MineBean> mineBeans = new ArrayList<>();
        mineBeans.clear();

        // The third MineBean argument is the full H5 URL. The click handler reads it back through
        // getType() and opens it.
        mineBeans.add(
                new MineBean("账号与安全", R.drawable.app_mine_pwd, DomainManager.getH5Url(AppConstant.MINEACCOUNT)));
        mineBeans.add(new MineBean("新消息通知", R.drawable.app_mine_notice, DomainManager.getH5Url(AppConstant.MINEPUSH)));
        mineBeans.add(new MineBean("帮助中心", R.drawable.app_mine_help, DomainManager.getH5Url(AppConstant.MINEHELP)));
        mineBeans.add(new MineBean("关于我们", R.drawable.app_mine_about, DomainManager.getH5Url(AppConstant.MINEABOUT)));
        MineAdpter mineAdpter = new MineAdpter(getActivity(), mineBeans);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        app_mine_rv.setLayoutManager(linearLayoutManager);
        // Adds a divider between list rows in the app_recycleview_item colour, with both size
        // arguments set to 1.
        DefaultItemDecoration transverse = new DefaultItemDecoration(getResources().getColor(R.color.app_recycleview_item), 1, 1);
        app_mine_rv.addItemDecoration(transverse);
        app_mine_rv.setAdapter(mineAdpter);
        mineAdpter.setOnItemClickListener(new MineAdpter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, MineAdpter.MineHolder holder, List<MineBean> list) {
                if (isFastDoubleClick()) {
                    return;
                }
                // Rows are matched by their title text, so changing a title string in the list
                // above also changes which branch it takes. Only the account row needs a login.
                if (list.get(position).getTitle().equals("账号与安全")) {
                    if (ViewUtils.isEmpty(token)) {
                        // The target is recorded only when logged out. openOrLogin then opens the
                        // login page instead of this URL.
                        isLoginGoUrl = list.get(position).getType();
                    }
                    openOrLogin(list.get(position).getType(), "账号与安全");
                } else {
                    // Every other row opens its URL directly, logged in or not. Only "帮助中心" also
                    // counts a UMeng click.
                    WebComponentRegistry.getHelper().openUrl(getActivity(), list.get(position).getType());
                    if (list.get(position).getTitle().equals("帮助中心")) {
                        UMengManager.getInstance().addClickSuccessNumber("btn_help_center");
                    }
                }
            }
        });
    }

    /**
     * Called from onResume. Rereads the token and redraws the header.
     */
    public void goRefresh() {
        initData();
    }

    @Override
    protected void initData() {
        // Read fresh on each call, so logging in or out elsewhere shows up on the next resume.
        token = AuthStore.getAuthToken();
        if (ViewUtils.isEmpty(token)) {
            app_mine_name.setText("点击登录");
            app_mian_login.setText("登录后开启更多功能");
            Glide.with(getActivity()).load(R.drawable.app_mine_header_icon)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(app_mian_head_icon);
            // Logged-out state wipes the cached phone and name, so later readers of AuthStore see
            // empty values and not the last user's.
            AuthStore.setUserPhone("");
            AuthStore.setUserName("");
        } else {
            // The header text and avatar are filled in later, when the profile response arrives.
            initMineInfo();
            //已登录, 请求用户信息接口
        }
    }

    @Override
    public void onClick(View v) {
        if (isFastDoubleClick()) {
            return;
        }
        String url;
        switch (v.getId()) {
            case R.id.mine_top_login_ll:
                // The profile header needs a login. The "个人信息" title goes to the login statistic
                // when the user is logged out.
                openOrLogin(DomainManager.getH5Url(AppConstant.MINEINFO), "个人信息");
                break;
            case R.id.app_mine_collect_ll:
                // The favourites page opens without a login check.
                url = DomainManager.getH5Url(AppConstant.COLLECTED);
                WebComponentRegistry.getHelper().openUrl(getActivity(), url);
                break;
        }
    }

    /**
     * When logged out, a login-entry event tagged with the title is counted and the login page
     * opens. The requested URL is not opened.
     */
    private void openOrLogin(String url, String title) {
        if (ViewUtils.isEmpty(token)) {
            UMengManager.getInstance().addLoginSuccessNumber(title);
            WebComponentRegistry.getHelper().openUrl(getActivity(), DomainManager.getH5LoginUrl());
        } else {
            WebComponentRegistry.getHelper().openUrl(getActivity(), url);
            //直接进去
        }
    }

    /**
     * @Description 请求用户信息接口 get请求
     */
    private void initMineInfo() {
        // userId is taken from AuthStore and appended unencoded as the only query parameter.
        String url = DomainManager.getApiUrl(AppConstant.USERCOMMON + "?userId=" + AuthStore.getUserId());
        Logger.logInfo(LogModule.HOME, "我的信息返回接口[%s]", url + "::");
        // A GET request tagged "goUserInfo", sent with the auth token and an empty JSON body.
        new Request.Builder().url(url)
                            .method(HttpMethod.HttpGet)
                            .body(RequestBodies.create(BodyType.JSON, ""))
                            .tag("goUserInfo")
                            .withToken(true)
                            .callback(new SimpleCallback() {
                                @Override
                                public void onResponse(@NonNull Request request, @NonNull HttpResponse resp) {
                                    super.onResponse(request, resp);
                                    // Any parsing or view error is swallowed, leaving the header
                                    // as initData last set it.
                                    try {
                                        Logger.logInfo(LogModule.HOME, "我的信息返回数据[%s]", resp.body + "::");
                                        JSONObject jsonObject = JSON.parseObject(resp.body);
                                        // A body that parses to null resets the avatar to the
                                        // default image and changes nothing else.
                                        if (jsonObject != null) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            // If there is no "data" object, nothing is updated:
                                            // not the views and not AuthStore.
                                            if (data != null) {
                                                String realName = data.getString("realName");
                                                String companyName = data.getString("companyName");
                                                String photoUrl = data.getString("photoUrl");
                                                String telephone = data.getString("telephone");
                                                // An empty realName clears both the shown name and
                                                // the stored one, so the "点击登录" text from the
                                                // logged-out state does not remain.
                                                if (ViewUtils.isEmpty(realName)) {
                                                    app_mine_name.setText("");
                                                    AuthStore.setUserName("");
                                                } else {
                                                    app_mine_name.setText(realName);
                                                    AuthStore.setUserName(realName);
                                                }
                                                // The stored phone is always overwritten, with an
                                                // empty string when the response has none.
                                                if (!ViewUtils.isEmpty(telephone)) {
                                                    AuthStore.setUserPhone(telephone);
                                                } else {
                                                    AuthStore.setUserPhone("");
                                                }
                                                if (!ViewUtils.isEmpty(companyName)) {
                                                    app_mian_login.setText(companyName);
                                                    // Shows the company line. An empty companyName only
                                                    // clears the text and leaves visibility as it was.
                                                    app_mian_login.setVisibility(View.VISIBLE);
                                                } else {
                                                    app_mian_login.setText("");
                                                }
                                                // photoUrl is a relative path joined to
                                                // DomainManager.HUIHOST: "/img/a.png" becomes
                                                // HUIHOST + "/img/a.png". When it is missing the
                                                // default avatar is used, cropped to a circle the
                                                // same way.
                                                if (photoUrl != null && !ViewUtils.isEmpty(photoUrl)) {
                                                    Glide.with(getActivity())
                                                            .load(DomainManager.HUIHOST + photoUrl)
                                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                                            .into(app_mian_head_icon);
                                                } else {
                                                    Glide.with(getActivity())
                                                            .load(R.drawable.app_mine_header_icon)
                                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                                            .into(app_mian_head_icon);
                                                }
                                            }
                                        } else {
                                            // Same default avatar as the logged-out state in
                                            // initData.
                                            Glide.with(getActivity())
                                                    .load(R.drawable.app_mine_header_icon)
                                                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                                    .into(app_mian_head_icon);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            })
                            .build().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rereads the token and, when logged in, sends a new profile request.
        goRefresh();
    }
}
