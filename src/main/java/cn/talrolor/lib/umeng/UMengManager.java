package cn.talrolor.lib.umeng;

import android.content.Context;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计：按钮点击、登录引导、标讯订阅等自定义事件。
 * The analytics SDK takes its app key and channel from the manifest's UMENG_APPKEY and
 * UMENG_CHANNEL meta-data; page counting is MobclickAgent.onResume/onPause in AppNode.
 */
public class UMengManager {

    /** 登录引导事件，属性 SourcePage 为引导登录的来源 */
    private static final String EVENT_LOGIN = "btn_login";
    /** 标讯订阅事件，属性 SourcePage 为进入的来源 */
    private static final String EVENT_NEWS = "btn_news_subscribe";
    private static final String KEY_SOURCE_PAGE = "SourcePage";

    private static final UMengManager instance = new UMengManager();

    public static UMengManager getInstance() {
        return instance;
    }

    /**
     * 未登录时引导登录
     * @param source 来源（如 "消息"、"扫码登录"）
     */
    public void addLoginSuccessNumber(String source) {
        addClickTypeSuccessNumber(EVENT_LOGIN, sourceAttributes(source));
    }

    /**
     * 进入标讯订阅
     * @param source 来源（如 "首页"、"全部应用"）
     */
    public void addNewsSuccessNumber(String source) {
        addClickTypeSuccessNumber(EVENT_NEWS, sourceAttributes(source));
    }

    /**
     * 按钮点击
     * @param eventId 事件id
     */
    public void addClickSuccessNumber(String eventId) {
        Logger.logInfo(LogModule.UMENG, "event: [%s]", eventId);
        MobclickAgent.onEvent(getContext(), eventId);
    }

    /**
     * 带属性的点击
     * @param eventId 事件id
     * @param attributes 事件属性
     */
    public void addClickTypeSuccessNumber(String eventId, Map<String, String> attributes) {
        Logger.logInfo(LogModule.UMENG, "event: [%s], attributes: [%s]", eventId, attributes);
        MobclickAgent.onEvent(getContext(), eventId, attributes);
    }

    private Map<String, String> sourceAttributes(String source) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put(KEY_SOURCE_PAGE, source);
        return attributes;
    }

    private Context getContext() {
        return AppContext.getApplication();
    }
}
