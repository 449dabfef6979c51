package cn.talrolor.extension.base.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text2.StringUtils;

/**
 * Bugly configuration bean (assets/config_bugly.json)
 */
@Keep
public class BuglyAssetConfig {

    /**
     * Bugly 应用 id
     */
    private String appId;

    /**
     * Valid only when appId is neither null nor empty.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
