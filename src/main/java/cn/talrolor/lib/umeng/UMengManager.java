/*
 * Sends analytics events to the Umeng SDK through one shared instance. Every public method funnels
 * into addClickTypeSuccessNumber. That method copies the given attributes, adds the user's name
 * and tel from AuthStore, logs the event and sends it with the application context. The login and
 * subscription helpers only prefill SourcePage with the caller's source.
 */
package cn.talrolor.lib.umeng;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.util.utils.AuthStore;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计的原生埋点：每个事件都带上用户的 name 和 tel（未登录为"游客"），与网页埋点（UMengJSInterface.event）一致
 */
@Keep
public class UMengManager {
    /**
     * Created eagerly and shared by every caller; the class keeps no mutable state.
     */
    private static final UMengManager INSTANCE = new UMengManager();

    /**
     * 登录提示弹框的事件，SourcePage 为弹出它的页面或功能
     */
    private static final String EVENT_LOGIN = "btn_login";
    /**
     * 标讯订阅入口的事件，SourcePage 为入口所在的页面
     */
    private static final String EVENT_NEWS = "btn_news_subscription";

    public static UMengManager getInstance() {
        return INSTANCE;
    }

    private UMengManager() {
    }

    /**
     * 按钮点击
     */
    public void addClickSuccessNumber(String eventId) {
        addClickTypeSuccessNumber(eventId, new HashMap<String, String>());
    }

    /**
     * 需要登录的入口被点击（弹出登录提示）
     */
    public void addLoginSuccessNumber(String source) {
        HashMap<String, String> map = new HashMap<>();
        map.put("SourcePage", source);
        addClickTypeSuccessNumber(EVENT_LOGIN, map);
    }

    /**
     * 标讯订阅被点击
     */
    public void addNewsSuccessNumber(String source) {
        HashMap<String, String> map = new HashMap<>();
        map.put("SourcePage", source);
        addClickTypeSuccessNumber(EVENT_NEWS, map);
    }

    /**
     * 带属性的点击
     */
    public void addClickTypeSuccessNumber(String eventId, Map<String, String> attributes) {
        // Copying leaves the caller's map untouched, and a null attributes map throws here. Any
        // name or tel keys the caller supplied are overwritten below.
        Map<String, String> map = new HashMap<>(attributes);
        // When ViewUtils.isEmpty finds no auth token, the user is reported as a guest. A logged-in
        // user with no user name becomes 未实名用户, and tel is taken as stored.
        if (ViewUtils.isEmpty(AuthStore.getAuthToken())) {
            map.put("name", "游客");
            map.put("tel", "游客");
        } else {
            map.put("name", ViewUtils.isEmpty(AuthStore.getUserName()) ? "未实名用户" : AuthStore.getUserName());
            map.put("tel", AuthStore.getUserPhone());
        }
        Logger.logInfo(LogModule.UMENG, "event: [%s] %s", eventId, map);
        MobclickAgent.onEvent(AppContext.getApplication(), eventId, map);
    }
}
