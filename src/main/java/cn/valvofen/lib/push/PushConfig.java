/*
 * Carries the app id and key that PushManager.initPush passes to MiPushClient.registerPush.
 * PushNode fills it from the asset config.
 */
package cn.valvofen.lib.push;

/**
 * 描述： 推送配置信息
 */

public class PushConfig {

    /** 小米推送appId */
    private String appId;
    /** 小米推送appKey */
    private String appKey;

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
        return "PushConfig{"
                + "appId='" + appId + '\''
                + ", appKey='" + appKey + '\''
                + '}';
    }
}
