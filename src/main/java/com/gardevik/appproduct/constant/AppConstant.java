/*
 * Holds the relative paths the app joins onto a host: data API endpoints, which go through
 * DomainManager.getApiUrl, and H5 page routes, which go through DomainManager.getH5Url before a
 * web view opens them. The fragments read these fields directly. No instance state is involved, so
 * the only contract is the path text itself.
 */
package com.gardevik.appproduct.constant;

import android.support.annotation.Keep;

/**
 * Kept as a whole under the keep annotation so shrinking does not strip or rename these fields.
 */
@Keep
public class AppConstant {

    /**
     * App端默认链接跳转地址
     **/
    public static final String DEFAULT_PORTAL_PATH = "/#/distribute"
            + "?wv_style=%7B%22navbar%22%3A%20%7B%22visiable%22%3A%20false%7D%7D&wv_immersive=true";
    //换数据接口
    //    首页公告
    public static String HOMEBANNER = "/exchange/getNewsListInfo";
    //    首页竞价
    public static String HOMEBID = "/openbid/getNowOpenBids";
    //    首页成交
    public static String HOMEDEAL = "/exchange/getTradeListInfo";
    //    首页跑马灯
    public static String HOMEMARQUEE = "/exchange/getNewsListInfo";
    //    首页消息
    public static String MESSAGE_SUMMARY_PATH = "/notification/getNotificationSummary";
    //    上传registerId
    public static String SAVEREGID = "/mi-push/saveMiRegId";
    /**
     * Like most paths here, this is a plain static field, not final, so any code can reassign it
     * at runtime. Every reader sees the current value.
     */
    public static String NOUNAPPLIST = "/usermoreapp/getAppList";
    public static String NOUNSAVE = "/usermoreapp/saveOrUpApp";
    public static String PORTVERIFY = "/single/singlePortVerify";
    //收藏页面
    public static String COLLECTED = "/collect";

    /**
     * Paths from here on are web page routes, not API endpoints.
     */
    public static String PATH_NEWS = "/news/list";
    //    竞价公告
    public static String PATH_BID = "/bid";
    //   成交单页面
    public static String PATH_DEAL = "/trading";
    //    综合列表页面
    public static String PATH_COMPREHENSIVE = "/comprehensive";
    //  APP导览页面
    public static String PATH_GUIDE = "/guide";
    //    详情页面
    public static String DETAIL = "/detail";
    //    我的的相关界面
    //    我的信息
    public static String USERCOMMON = "/cuser/getMyUserById";
    //    修改信息
    public static String MINEINFO = "/mine/info";
    //    账号与安全
    public static String MINEACCOUNT = "/mine/account";
    //    新消息通知
    public static String MINEPUSH = "/mine/message";
    //    帮助中心
    public static String MINEHELP = "/mine/help";
    //    关于我们
    public static String MINEABOUT = "/mine/about";

    /**
     * Also a non-final static, like the endpoints above.
     */
    public static String PATH_UPDATE_NOTIFY_TOKEN = "/user/updatePushToken";

}
