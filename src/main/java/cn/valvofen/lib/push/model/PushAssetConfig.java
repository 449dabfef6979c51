/*
 * Bean filled from config_push.json with the push service's appId and appKey. isValid checks that
 * both fields are present.
 */
package cn.valvofen.lib.push.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text2.StringUtils;

/**
 * 推送配置文件 config_push.json 对应的bean
 */
@Keep
public class PushAssetConfig {

    /** 小米推送appId */
    private String appId;
    /** 小米推送appKey */
    private String appKey;

    /**
     * Valid only when both appId and appKey are neither null nor empty.
     */
    public boolean isValid() {
        // Each field is checked on its own, so one null or empty value is enough to make the whole
        // config invalid.
        return !StringUtils.isEmpty(appId) && !StringUtils.isEmpty(appKey);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String toString() {
        // Prints both values in full, the key included.
        return "PushAssetConfig{"
                + "appId='" + appId + '\''
                + ", appKey='" + appKey + '\''
                + '}';
    }
}
