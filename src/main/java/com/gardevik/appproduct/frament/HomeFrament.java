/*
 * Builds the home screen: a top banner with indicator dots, a scrolling notice marquee, a grid of
 * the user's apps, a list of today's bid openings and a list of trade notices. initView binds the
 * views and fills the analytics name table, then initData reads the auth token, starts five
 * asynchronous requests from a background task and hides the loading view after 1500 ms. Each
 * request's callback parses the JSON into a bean, refills the matching field list and builds or
 * hides its section. Taps on banner pages, marquee items, app cells and "more" links open H5 pages
 * through WebComponentRegistry, and a login dialog is shown for apps that need a token. onResume
 * re-runs the whole load once the first load has been shown and the marquee is flipping.
 */
package com.gardevik.appproduct.frament;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.network.http.model.BodyType;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.RequestBodies;
import cn.talrolor.lib.network.core.model.RetryPolicy;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.http.request.SimpleCallback;
import cn.talrolor.lib.permission.EmptyPermissionCallback;
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.qrcode.activity.QRCodeScanActivity;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.dialog.LoginCenterDialog;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.runtime.ThreadPools;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DisplayUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.widget.banner.BannerItemFactory;
import cn.talrolor.lib.widget.banner.BannerWrapperView;
import cn.talrolor.lib.widget.loading.LoadingView;

import com.gardevik.appproduct.activity.NounManagerActivity;
import com.gardevik.appproduct.adapter.BidAdpter;
import com.gardevik.appproduct.adapter.DealAdpter;
import com.gardevik.appproduct.adapter.HomeBannerItem;
import com.gardevik.appproduct.adapter.NounAdpter;
import com.gardevik.appproduct.constant.AppConstant;
import com.gardevik.appproduct.model.bean.BidBean;
import com.gardevik.appproduct.model.bean.DealBean;
import com.gardevik.appproduct.model.bean.MarqueeBean;
import com.gardevik.appproduct.model.bean.NounApiBean;
import com.gardevik.appproduct.model.bean.UmengBean;
import com.gardevik.gzhjy.R;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.util.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@Keep
public class HomeFrament extends BaseFragment implements View.OnClickListener {
    /**
     * Spinner over the page. It is made visible in initView and hidden by the delayed runnable in
     * initData.
     */
    private LoadingView lib_webview_component_fragment_loading;
    // 顶部Banner
    private BannerWrapperView mBanner;
    /**
     * Image shown in place of the banner. It is hidden only when a banner response has at least
     * one item.
     */
    private ImageView mBanner_img;
    /**
     * Container for the indicator dots that initBannerPoint builds, one per banner item.
     */
    private LinearLayout mBanner_indicatorView;
    /**
     * Index in bannerList of the dot drawn as selected. pageSelected sets it from the pager
     * position.
     */
    private int dotPosition;
    /**
     * Holds one dot per entry of bannerList, in the same order. setSelectedIndicatorIcons indexes
     * it up to bannerList.size(), so it must be rebuilt whenever bannerList changes.
     */
    private List<ImageView> mIndicators = new ArrayList<>();

    // 我的应用
    private SwipeRecyclerView noun_rv;
    /**
     * Replaced by a new adapter on every initMeNoun call.
     */
    private NounAdpter nounAdapter;

    // 今日开标
    private RecyclerView bid_rv;
    /**
     * Tapping it opens the H5 page at AppConstant.PATH_BID.
     */
    private TextView app_main_bid_more;
    /**
     * Replaced by a new adapter each time initBid runs.
     */
    private BidAdpter bidAdapter;

    // 交易信息
    private RecyclerView deal_rv;
    /**
     * Tapping it opens the H5 page at AppConstant.PATH_DEAL.
     */
    private TextView app_main_deal_more;
    /**
     * Replaced by a new adapter each time initHomeDeal runs.
     */
    private DealAdpter dealAdapter;

    // 二维码扫描
    private ImageView home_qrcode;

    // 轮播数据
    private SimpleMarqueeView simpleMarqueeView;

    /**
     * Set to the H5 URL of the app the user was trying to open, just before the login page is
     * opened from showGoLoginDialog. This class only writes it.
     */
    public String isLoginClick = "";
    // 顶部banner
    List<MarqueeBean.DataBean.ContentBean> bannerList = new ArrayList<>();
    // 走马灯内容
    private List<MarqueeBean.DataBean.ContentBean> marqueeBeanList = new ArrayList<>();
    // 只有开标信息
    private List<BidBean.DataBean> bidList = new ArrayList<>();
    // 我的应用
    List<NounApiBean.DataBean> nounList = new ArrayList<>();
    // 统计存在的应用名称
    List<UmengBean> umengList = new ArrayList<>();
    // 判断页面是否先展示
    private boolean isShow = false;
    /**
     * Holds the latest dialog so the listener can cancel and dismiss it. Each showGoLoginDialog
     * call replaces it.
     */
    private LoginCenterDialog loginCenterDialog;
    // 获取token;
    private String token;
    /**
     * Bid section root. It is shown in initBid and hidden when the bid response has no items.
     */
    private LinearLayout home_bid_is_show_rl;
    /**
     * Bound here but its visibility is never changed in this class.
     */
    private LinearLayout home_notice_ll;
    /**
     * Deal section root. Its visibility follows whether the deal response has content.
     */
    private LinearLayout home_deal_is_show_ll;

    /**
     * Layout resource the base fragment inflates for this page.
     */
    @Override
    protected int getContentView() {
        // The IDs bound in initView must exist in this layout.
        return R.layout.app_fragment_home;
    }

    /**
     * Binds every view and registers this fragment as the click listener. All view fields stay
     * null until this runs, so setPlayingMarquee and onPause null-check the ones they touch.
     */
    @Override
    protected void initView(View view) {
        // 顶部加载动画
        lib_webview_component_fragment_loading = view.findViewById(R.id.lib_webview_component_fragment_loading);
        // The spinner stays visible until the runnable posted in initData hides it 1500 ms later.
        lib_webview_component_fragment_loading.setVisibility(View.VISIBLE);
        // 顶部Banner
        mBanner = view.findViewById(R.id.mBanner);
        // Default banner image, hidden once banner data arrives.
        mBanner_img = view.findViewById(R.id.mBanner_img);
        // Filled with dot views by initBannerPoint.
        mBanner_indicatorView = view.findViewById(R.id.mBanner_indicatorView);

        // 我的应用
        noun_rv = view.findViewById(R.id.noun_rv);

        // 今日开标
        bid_rv = view.findViewById(R.id.bid_rv);

        // 交易信息
        deal_rv = view.findViewById(R.id.deal_rv);

        // 二维码扫描
        home_qrcode = view.findViewById(R.id.home_qrcode);

        // 今日开标是否显示
        home_bid_is_show_rl = view.findViewById(R.id.home_bid_is_show_rl);

        // 走马灯是否显示
        home_notice_ll = view.findViewById(R.id.home_notice_ll);

        // Deal section container, toggled by getDeal's callback.
        home_deal_is_show_ll = view.findViewById(R.id.home_deal_is_show_ll);

        // onClick dispatches on view ID for the scan icon and the two "more" links.
        home_qrcode.setOnClickListener(this);

        // 开标更多
        app_main_bid_more = view.findViewById(R.id.app_main_bid_more);
        // Same listener; the R.id.app_main_bid_more branch handles it.
        app_main_bid_more.setOnClickListener(this);

        // 交易信息更多
        app_main_deal_more = view.findViewById(R.id.app_main_deal_more);
        // Same listener; the R.id.app_main_deal_more branch handles it.
        app_main_deal_more.setOnClickListener(this);

        // 走马灯
        simpleMarqueeView = view.findViewById(R.id.simpleMarqueeView);
        // 设置不滑动
        noun_rv.setNestedScrollingEnabled(false);
        // The lists sit inside the page's own scroll, so nested scrolling is turned off for each.
        bid_rv.setNestedScrollingEnabled(false);
        // Same setting as above, for the deal list.
        deal_rv.setNestedScrollingEnabled(false);

        // Cleared first so a second initView call does not duplicate entries. Each pair is a
        // substring of an app name and the click event key that initMeNoun reports when a
        // logged-in user taps a matching app.
        umengList.clear();
        umengList.add(new UmengBean("我的项目", "btn_my_project"));
        umengList.add(new UmengBean("保证金", "btn_deposit"));
        umengList.add(new UmengBean("办事指南", "btn_enchiridion"));
        umengList.add(new UmengBean("今日开标", "btn_today_bid_opening"));
        umengList.add(new UmengBean("交易信息", "btn_transaction_information"));
        umengList.add(new UmengBean("综合动态", "btn_comprehensive_news"));

    }

    /**
     * Public hook that reloads every section. onResume also calls it.
     */
    public void goRefresh() {
        // Re-reads the token and re-sends all five requests.
        initData();
    }

    @Override
    protected void initData() {
        // Read once per load. getNounMeData sends loginStatus from it, and the app-grid click
        // listener checks it when deciding to show the login dialog.
        token = AuthStore.getAuthToken();
        // The background task only starts the requests, since each one is asynchronous. initBid
        // moves its work to the main thread because it touches views.
        ThreadPools.executeInBackground(new Runnable() {
            @Override
            public void run() {
                // The five calls only build and send requests. Their callbacks may arrive in any
                // order, and each updates only its own section.
                getBanner();
                // Fills the notice marquee.
                getMarquee();
                // Fills the app grid; the login state sent depends on token.
                getNounMeData();
                // Fills today's bids.
                getBid();
                // Fills the trade notices.
                getDeal();
            }
        });

        // A fixed 1500 ms timer, independent of when the responses arrive. Setting isShow here is
        // what later lets onResume trigger reloads.
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once true it is never reset, so every later onResume can refresh.
                isShow = true;
                // The spinner is hidden even if no response has arrived yet.
                lib_webview_component_fragment_loading.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * Every branch is skipped when isFastDoubleClick returns true.
     */
    @Override
    public void onClick(View view) {
        // Same double-tap guard used by the marquee, app grid and login dialog listeners.
        if (!isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.home_qrcode:
                    // The scanner opens only after camera permission is granted. On refusal only
                    // the result is logged.
                    PermissionHelper.requestCameraPermission(getActivity(), new EmptyPermissionCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // The base callback is called before the result is handled.
                            super.onResult(success);
                            Logger.logInfo(LogModule.QRCODE_SCAN, "success: [%s]", success);
                            if (success) {
                                // The extra finishClosingPage=true is passed to
                                // QRCodeScanActivity.
                                Intent intent = new Intent(getActivity(), QRCodeScanActivity.class);
                                intent.putExtra("finishClosingPage", true);
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                    // Returns without further action; the scanner starts later inside the
                    // callback.
                    break;
                case R.id.app_main_bid_more:
                    // Bid "more" opens the H5 bid page resolved by DomainManager.
                    WebComponentRegistry.getHelper().openUrl(getActivity(), DomainManager.getH5Url(AppConstant.PATH_BID));
                    break;
                case R.id.app_main_deal_more:
                    // Deal "more" opens the H5 trade page resolved by DomainManager.
                    WebComponentRegistry.getHelper().openUrl(getActivity(), DomainManager.getH5Url(AppConstant.PATH_DEAL));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called after bannerList is refilled. The dots are rebuilt first so that mIndicators matches
     * bannerList before any page-change event indexes into it.
     */
    private void initBanner() {
        // 初始化banner所需的多个点
        initBannerPoint();
        // 框架Banner
        mBanner.setData(bannerList, new BannerItemFactory() {
            @Override
            public BannerItem createItem(ViewGroup parent) {
                return new HomeBannerItem();
            }
        });

        // 设置监听
        final ViewPager pager = mBanner.getViewPager();
        // No pager means no listener, so the dots never change.
        if (pager != null) {
            // Only onPageSelected is used; the other two callbacks are left empty.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    Logger.logInfo(LogModule.QRCODE_SCAN, "监听变化: [%s]", position);
                    // The pager position is mapped to a dot index in pageSelected.
                    pageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(final int state) {

                }
            });
        }
    }

    /**
     * Builds a fresh vertical list for the trade notices each time a deal response carries
     * content. The response list is given straight to the adapter.
     */
    private void initHomeDeal(List<DealBean.DataBean.ContentBean> contentBeanList) {
        // A new adapter is built on each call.
        dealAdapter = new DealAdpter(getActivity(), contentBeanList);
        deal_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        deal_rv.setAdapter(dealAdapter);
    }

    /**
     * Appends the "更多" cell to nounList, then builds the grid. Callers clear nounList first;
     * otherwise one more "更多" cell would be added on each call. With no apps from the server, the
     * list holds only that cell, so the grid drops to one column.
     */
    private void initMeNoun() {
        NounApiBean.DataBean dataBean = new NounApiBean.DataBean();
        // This name is also what the click listener matches to route the cell to
        // NounManagerActivity.
        dataBean.setAppName("更多");
        // After this the list always has at least one entry.
        nounList.add(dataBean);

        // 创建布局管理
        noun_rv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Only the added cell is present, so it gets the full width.
        if (nounList.size() == 1) {
            // The first layout manager is replaced here by a one-column grid.
            noun_rv.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        }
        // 创建适配器，并且设置
        nounAdapter = new NounAdpter(getActivity(), nounList, noun_rv);
        // 为适配器设置点击事件
        noun_rv.setAdapter(nounAdapter);
        // Three outcomes: the "更多" cell opens the app manager; a login-only app with no token
        // shows the login dialog; anything else opens its H5 route.
        nounAdapter.setOnItemClickListener(new NounAdpter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, NounAdpter.NounHolder holder, List<NounApiBean.DataBean> list) {
                // 防止重复提交
                if (!isFastDoubleClick()) {
                    // Matched by display name, so a server app with the same name would also open
                    // the manager.
                    if (list.get(position).getAppName().equals("更多")) {
                        Intent intent = new Intent(getActivity(), NounManagerActivity.class);
                        startActivity(intent);
                    } else {
                        // 判断是否登录,登录跳转H5,没有登录,展示弹窗
                        // 判断是否需要登录,而且还没有登录
                        if (ViewUtils.isEmpty(token) && list.get(position).isLoginSeeApp() ||
                                ViewUtils.isEmpty(token) && list.get(position).getAppCode().equals("H0005")) {
                            // The dialog also records the login-prompt event for some app names.
                            showGoLoginDialog(list.get(position));
                            // An extra analytics count is recorded for this name with the source
                            // "首页".
                            if (list.get(position).getAppName().equals("标讯订阅")) {
                                UMengManager.getInstance().addNewsSuccessNumber("首页");
                            }
                        } else {
                            // 如果已经登录,直接进到每个页面;
                            WebComponentRegistry.getHelper().openUrl(getActivity(),
                                    DomainManager.getH5Url(list.get(position).getUiRouteUrl()));
                            // Every umengList entry whose name occurs in the app name is counted,
                            // so one tap can record more than one event.
                            for (int i = 0; i < umengList.size(); i++) {
                                if (list.get(position).getAppName().contains(umengList.get(i).getApp_name())) {
                                    UMengManager.getInstance().addClickSuccessNumber(umengList.get(i).getUmeng_type());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes the server list, posts the UI work to the main thread, shows the bid section and binds
     * a new vertical adapter. bidList is replaced by the list itself rather than by a copy.
     */
    private void initBid(List<BidBean.DataBean> list) {
        // Wrapped because the RecyclerView and the section visibility are changed inside.
        ThreadPools.postToMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The list object from the response is kept as-is.
                        bidList = list;
                        // 今日开标页面是否显示
                        home_bid_is_show_rl.setVisibility(View.VISIBLE);
                        // 创建适配器，并且设置
                        bidAdapter = new BidAdpter(getActivity(), list);
                        // A vertical LinearLayoutManager is set on bid_rv before the adapter is
                        // attached.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        bid_rv.setLayoutManager(linearLayoutManager);
                        bid_rv.setAdapter(bidAdapter);
                    }
                });

    }

    /**
     * Turns marqueeBeanList into a list of title strings in the same order, so the click position
     * also indexes marqueeBeanList. With exactly one title flipping is stopped; with two or more
     * it runs.
     */
    private void initMarquee() {
        // A new factory is built on every refresh.
        SimpleMF marqueeFactory = new SimpleMF(getActivity());
        List<String> infos = new ArrayList<>();
        for (int i = 0; i < marqueeBeanList.size(); i++) {
            // The title at index i belongs to the bean at index i, which the click handler relies
            // on.
            infos.add(marqueeBeanList.get(i).getDataTitle());
        }
        marqueeFactory.setData(infos);
        simpleMarqueeView.setMarqueeFactory(marqueeFactory);
        // getMarquee calls this only for a non-empty list, so the size here is at least one.
        if (infos.size() == 1) {
            // A single notice stays still. This also means onResume never refreshes while only one
            // notice is shown.
            simpleMarqueeView.stopFlipping();
        } else {
            // Flipping is also the condition onResume checks before reloading.
            simpleMarqueeView.startFlipping();
        }
        // The click listener is replaced on every refresh.
        simpleMarqueeView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(View itemView, Object data, int position) {
                if (!isFastDoubleClick()) {
                    // 跳转到通知公告详情页面
                    WebComponentRegistry.getHelper().openUrl(getActivity(), DomainManager.getH5Url(AppConstant.DETAIL) + "?dataId=" +
                            marqueeBeanList.get(position).getDataId() + "&title=通知公告&dataCode=TZGG&code=1&detailType=1");
                    // Counted only after the page has been opened.
                    UMengManager.getInstance().addClickSuccessNumber("btn_homepage_announcement");
                }
            }
        });
    }

    /**
     * Requests page 1 of five items for the given channel and notice type. Empty or missing
     * content hides the deal section; otherwise initHomeDeal builds the list.
     */
    private void getDeal() {
        Map<String, Object> param = new HashMap<>();
        param.put("channelId", "5377337");
        param.put("noticeType", "1,招标公告");
        param.put("pageNumber", 1);
        param.put("pageSize", 5);
        // The map is serialized to JSON and sent as the POST body.
        String params = JsonUtils.toJson(param);
        Log.d("交易信息获取路径", "::" + params);

        // Each request is tagged and sent with async(true).
        new Request.RequestBuilder().url(DomainManager.getApiUrl(AppConstant.HOMEDEAL))
                .method(HttpMethod.HttpPost)
                .body(RequestBodies.create(BodyType.JSON, params))
                .async(true)
                .tag("getTenderList")
                .logEnabled(true)
                .callback(new SimpleCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        // The base handler is called before the body is parsed.
                        super.onResponse(request, response);
                        try {
                            // If the call is not successful, nothing changes and the section keeps
                            // its last state.
                            if (response.isSuccessful() && response != null) {
                                Log.d("交易信息返回数据", response.body);
                                // A null bean also leaves the section unchanged.
                                DealBean dealBean = JsonUtils.parseObject(response.getBody(), DealBean.class);
                                if (dealBean != null) {
                                    // Null content and an empty list are treated the same.
                                    if (dealBean.getData().getContent() == null || dealBean.getData().getContent().size() == 0) {
                                        // Hidden until a later response brings items.
                                        home_deal_is_show_ll.setVisibility(View.GONE);
                                    } else {
                                        // 交易信息页面显示否
                                        home_deal_is_show_ll.setVisibility(View.VISIBLE);
                                        // Only the content list is passed on.
                                        initHomeDeal(dealBean.getData().getContent());
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Sends appType "0", the login state derived from token and the stored registration ID, then
     * rebuilds the grid. Every branch (success, unparsable body, failed response) clears nounList
     * before initMeNoun, so at minimum the "更多" cell is shown.
     */
    private void getNounMeData() {
        // The URL is built once and also logged.
        String url = DomainManager.getApiUrl(AppConstant.NOUNAPPLIST);
        // Read on each call.
        String regId = AuthStore.getRegId();
        Map<String, Object> param = new HashMap<>();
        param.put("appType", "0");
        // Sent as a boolean: true when a token is present.
        param.put("loginStatus", StringUtils.isNotEmpty(token));
        // Concatenation makes this a String, so a null regId is sent as the text "null".
        param.put("regId", "" + regId);
        String params = JsonUtils.toJson(param);
        Log.d("获取路径", url + "::" + params);
        // POST, JSON body, async.
        new Request.RequestBuilder().url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBodies.create(BodyType.JSON, params))
                .async(true)
                .tag("getAppList")
                .logEnabled(true)
                .callback(new SimpleCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // The body and its "code" field are logged before parsing.
                        Log.d("我的应用返回数据", ":::" + response.body + "::" + response.getField("code"));
                        try {
                            // The grid is rebuilt in every branch below.
                            if (response.isSuccessful() && response != null) {
                                NounApiBean nounApiBean = JsonUtils.parseObject(response.body, NounApiBean.class);
                                if (nounApiBean != null && nounApiBean.getData() != null) {
                                    // Cleared before copying so entries from the previous load do
                                    // not remain.
                                    nounList.clear();
                                    nounList.addAll(nounApiBean.getData());
                                    // initMeNoun then appends "更多" to the list.
                                    initMeNoun();
                                } else {
                                    nounList.clear();
                                    // No data: only the "更多" cell is shown.
                                    initMeNoun();
                                }
                            } else {
                                // Failed response: same single-cell grid.
                                nounList.clear();
                                initMeNoun();
                            }
                        } catch (Exception e) {
                        }
                    }
                })
                .build()
                .execute();
    }

    // 获取今日开标数据
    private void getBid() {
        // A GET request that still carries an empty JSON body. Its tag "getNewsCarousels" is the
        // same tag getBanner uses.
        new Request.RequestBuilder().url(DomainManager.getApiUrl(AppConstant.HOMEBID))
                .method(HttpMethod.HttpGet)
                .body(RequestBodies.create(BodyType.JSON, ""))
                .async(true)
                .tag("getNewsCarousels")
                .logEnabled(true)
                .callback(new SimpleCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // On a failed response the bid section is left as it was.
                        if (response.isSuccessful() && response != null) {
                            try {
                                Log.d("今日开标返回数据", response.body);
                                // The body is parsed into BidBean.
                                BidBean bidBean = JsonUtils.parseObject(response.getBody(), BidBean.class);
                                if (bidBean != null) {
                                    // Null or empty data hides the section, so no empty list is
                                    // displayed.
                                    if (bidBean.getData() == null || bidBean.getData().size() == 0) {
                                        home_bid_is_show_rl.setVisibility(View.GONE);
                                    } else {
                                        // initBid moves the view work to the main thread.
                                        initBid(bidBean.getData());
                                    }
                                }

                            } catch (Exception e) {

                            }
                        }
                    }
                })
                .build()
                .execute();
    }

    // 获取跑马灯
    private void getMarquee() {
        // Asks for page 1 with five notices from the given channel.
        Map<String, Object> param = new HashMap<>();
        param.put("channelId", "5237496");
        param.put("pageNumber", 1);
        param.put("pageSize", 5);

        String params = JsonUtils.toJson(param);
        // POST with a JSON body, async.
        new Request.RequestBuilder().url(DomainManager.getApiUrl(AppConstant.HOMEMARQUEE))
                .method(HttpMethod.HttpPost)
                .body(RequestBodies.create(BodyType.JSON, params))
                .async(true)
                .tag("getBulletinBoardPage")
                .logEnabled(true)
                .callback(new SimpleCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        if (response.isSuccessful() && response != null) {
                            try {
                                Log.d("跑马灯返回数据", response.body);
                                // Parsed into MarqueeBean, the same bean type the banner response
                                // uses.
                                MarqueeBean marqueeBean = JsonUtils.parseObject(response.getBody(), MarqueeBean.class);
                                // Missing data or content leaves the current marquee untouched.
                                if (marqueeBean != null && marqueeBean.getData() != null && marqueeBean.getData().getContent() != null) {
                                    // The list is replaced in place, so the click listener set in
                                    // initMarquee reads the new items.
                                    marqueeBeanList.clear();
                                    marqueeBeanList.addAll(marqueeBean.getData().getContent());
                                    // When the list is empty, no new marquee is built, flipping
                                    // is stopped and the old notices are taken off.
                                    if (marqueeBeanList == null || marqueeBeanList.size() <= 0) {
                                        // No notices: flipping is stopped, which also turns off
                                        // the onResume refresh.
                                        simpleMarqueeView.stopFlipping();
                                        simpleMarqueeView.removeAllViews();
                                    } else {
                                        // Builds a new factory and starts or stops flipping by
                                        // count.
                                        initMarquee();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                })
                .build()
                .execute();
    }

    // 这是banner
    private void getBanner() {

        // Resolved once and also logged.
        final String url = DomainManager.getApiUrl(AppConstant.HOMEBANNER);

        Map<String, Object> param = new HashMap<>();
        param.put("channelId", "5642705");
        param.put("pageNumber", 1);
        // Asks for at most six banner items.
        param.put("pageSize", 6);

        String params = JsonUtils.toJson(param);
        Log.d("获取banner路径", url + "::" + params);

        // The only request here with a retry policy; up to three retries, as set by retryCount(3).
        new Request.RequestBuilder().url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBodies.create(BodyType.JSON, params))
                .async(true)
                .retryCount(3)
                .retryPolicy(new RetryPolicy() {
                    @Override
                    public boolean shouldRetry(HttpResponse response) {
                        try {
                            if (response.isSuccessful() && response != null) {
                                MarqueeBean announcementBean = JsonUtils.parseObject(response.body, MarqueeBean.class);
                                if (announcementBean != null && announcementBean.getData() != null) {
                                    // Data that is present but has empty content still stops the
                                    // retries, and the callback then leaves the banner hidden.
                                    return false;
                                }
                            }
                            // Throttles retries to about one per second.
                            TimeUnit.MILLISECONDS.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Reached on any outcome other than parsed non-null data.
                        return true;
                    }
                })
                .tag("getNewsCarousels")
                .logEnabled(true)
                .callback(new SimpleCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        // Called once the retries have ended.
                        super.onResponse(request, response);
                        if (response.isSuccessful() && response != null) {
                            try {
                                Log.d("banner返回数据", response.body);
                                MarqueeBean announcementBean = JsonUtils.parseObject(response.body, MarqueeBean.class);
                                // The banner is switched on only when content has at least one
                                // item. In every other case the image and banner visibility stay
                                // as they were.
                                if (announcementBean != null && announcementBean.getData().getContent() != null && announcementBean.getData().getContent().size() != 0) {
                                    bannerList.clear();
                                    // bannerList must be refilled before initBanner, since the
                                    // dots and pages are built from it.
                                    bannerList.addAll(announcementBean.getData().getContent());
                                    // The banner replaces the default image.
                                    mBanner_img.setVisibility(View.GONE);
                                    mBanner.setVisibility(View.VISIBLE);
                                    // Rebuilds the dots, pages and page listener.
                                    initBanner();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                })
                .build()
                .execute();

    }

    /**
     * Stops both the marquee and banner auto-play. The null checks let it run before initView has
     * bound the views.
     */
    public void setPlayingMarquee(boolean playingMarquee) {
        // 关闭轮播
        if (simpleMarqueeView != null) {
            // Once flipping stops, onResume no longer refreshes until initMarquee restarts it.
            simpleMarqueeView.stopFlipping();
        }
        if (mBanner != null) {
            // Banner auto-play stops here.
            mBanner.stopAutoPlay();
        }
    }

    /**
     * Reloads everything on return, but only after the first load's 1500 ms timer has set isShow
     * and while the marquee is flipping. It reads simpleMarqueeView without a null check, so it
     * requires initView to have run.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The log line shows both refresh conditions.
        Logger.logInfo(LogModule.HOME, "首页返回[%s]", isShow + "::" + simpleMarqueeView.isFlipping());
        // With zero or one notice, or after setPlayingMarquee, the page is not refreshed on
        // resume.
        if (isShow && simpleMarqueeView.isFlipping()) {
            goRefresh();
        }
    }

    @Override
    public void onPause() {
        // Banner auto-play is stopped when the fragment leaves the foreground; mBanner is
        // null-checked.
        super.onPause();
        if (mBanner != null) {
            mBanner.stopAutoPlay();
        }
    }

    // 滑动到相应的条目
    private void pageSelected(final int position) {
        // Treats pager positions as shifted by one, with position 0 and adSize+1 as the extra
        // ends. With adSize 3 and looping on: position 0 selects dot 2, positions 1 and 4 select
        // dot 0, position 2 selects dot 1 and position 3 selects dot 2. With looping off, position
        // 4 selects dot 0 and any other position p selects p-1, so position 0 gives -1, which
        // matches no dot.
        int adSize = bannerList.size();
        // Which mapping applies follows the banner's loop setting.
        if (mBanner.getPlayImageLoop()) {
            if (position == 1) {
                dotPosition = 0;
            } else if (position == (adSize + 1)) {
                dotPosition = 0;
            } else if (position == 0) {
                dotPosition = adSize - 1;
            } else {
                dotPosition = position - 1;
            }
        } else {
            if (position == (adSize + 1)) {
                dotPosition = 0;
            } else {
                dotPosition = position - 1;
            }
        }
        // The dots are redrawn after every page change.
        setSelectedIndicatorIcons();
    }

    // 更新指示点的选中状态
    private void setSelectedIndicatorIcons() {
        // The loop bound comes from bannerList, so mIndicators must hold at least as many views.
        // initBannerPoint keeps the two in step.
        int adSize = bannerList.size();

        Resources resources = mContext.getResources();
        for (int i = 0; i < adSize; i++) {
            // Exactly one dot gets the checked drawable when dotPosition is in range. An
            // out-of-range value leaves every dot unchecked.
            mIndicators.get(i).setImageDrawable(i == dotPosition
                    ? resources.getDrawable(R.drawable.app_banner_point_check2)
                    : resources.getDrawable(R.drawable.app_banner_point_no_check));
            // The selected state matches the drawable.
            mIndicators.get(i).setSelected(i == dotPosition);
        }
    }

    /**
     * 初始化小圆点
     */
    private void initBannerPoint() {
        // Old dots are cleared from both the list and the container, so repeated banner loads do
        // not pile up indicators.
        mIndicators.clear();
        mBanner_indicatorView.removeAllViews();
        Resources resources = mContext.getResources();
        // Builds one dot per banner item, with the first drawn as selected to match the first
        // page.
        for (int i = 0; i < bannerList.size(); i++) {
            ImageView view = new ImageView(getActivity());
            view.setImageDrawable(i == 0 ? resources.getDrawable(R.drawable.app_banner_point_check2)
                    : resources.getDrawable(R.drawable.app_banner_point_no_check));
            // 2 dp padding on each side, converted to pixels for this screen.
            int padding = DisplayUtils.dpToPxWithContext(getActivity(), 2.0F);
            view.setPadding(padding, padding, padding, padding);
            mIndicators.add(view);
            mBanner_indicatorView.addView(view);
        }
        // Shown even when bannerList is empty, since only non-empty responses call initBanner.
        mBanner_indicatorView.setVisibility(View.VISIBLE);
    }

    // 展示登录
    private void showGoLoginDialog(final NounApiBean.DataBean dataBean) {
        // Default prompt. Up to one of the three name checks below replaces it and records a
        // login-prompt event; they are tested in order, so the first match wins.
        String loginTitle = "登录后可进入到相应的功能页";

        if (dataBean.getAppName().contains("标讯订阅")) {
            UMengManager.getInstance().addLoginSuccessNumber("标讯订阅");
            loginTitle = "登录后查看我的订阅信息";
        } else if (dataBean.getAppName().contains("保证金")) {
            UMengManager.getInstance().addLoginSuccessNumber("保证金");
            loginTitle = "登录后查看我的保证金";
        } else if (dataBean.getAppName().contains("我的项目")) {
            UMengManager.getInstance().addLoginSuccessNumber("我的项目");
            loginTitle = "登录后查看我的项目信息";
        }

        // A new dialog is built for each prompt and kept in loginCenterDialog.
        loginCenterDialog = new LoginCenterDialog(getActivity(), loginTitle, new LoginCenterDialog.LoginCenterDialogListener() {
            @Override
            public void onResult(Dialog dialog, boolean confirmed) {
                // Taps that isFastDoubleClick flags are skipped, leaving the dialog open.
                if (!isFastDoubleClick()) {
                    if (confirmed) {
                        // 确认去登录
                        isLoginClick = DomainManager.getH5Url(dataBean.getUiRouteUrl());
                        WebComponentRegistry.getHelper().
                                openUrl(getActivity(), DomainManager.getH5LoginUrl());
                        // The bottom-in and bottom-out animations are applied to the login page
                        // that was just opened.
                        getActivity().overridePendingTransition(cn.talrolor.lib.util.R.anim.anim_bottom_in, cn.talrolor.lib.util.R.anim.anim_bottom_out);
                    } else {
                        // Declining cancels the dialog; it is then dismissed in both cases.
                        loginCenterDialog.cancel();
                    }
                    loginCenterDialog.dismiss();
                }
            }
        });
        // The dialog is shown at once; the rest happens in the listener.
        loginCenterDialog.show();

    }


}
