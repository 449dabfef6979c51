package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 应用列表接口（usermoreapp/getAppList）的返回：data 为应用数组
 */
@Keep
public class NounApiBean {

    private int code;
    private boolean success;
    private String message;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * 一个应用。保存时（saveOrUpApp）整个对象原样回传，所以服务端给的字段都要保留
     */
    @Keep
    public static class DataBean {
        private Integer appId;
        private String appCode;
        private String appName;
        private String imgUrl;
        private boolean loginSeeApp;
        private String uiRouteUrl;

        public DataBean() {
        }

        public Integer getAppId() {
            return appId;
        }

        public void setAppId(Integer appId) {
            this.appId = appId;
        }

        public String getAppCode() {
            return appCode;
        }

        public void setAppCode(String appCode) {
            this.appCode = appCode;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public boolean isLoginSeeApp() {
            return loginSeeApp;
        }

        public void setLoginSeeApp(boolean loginSeeApp) {
            this.loginSeeApp = loginSeeApp;
        }

        public String getUiRouteUrl() {
            return uiRouteUrl;
        }

        public void setUiRouteUrl(String uiRouteUrl) {
            this.uiRouteUrl = uiRouteUrl;
        }
    }
}
