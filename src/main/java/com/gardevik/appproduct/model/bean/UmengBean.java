package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * 应用名称片段与友盟统计事件的对应
 */
@Keep
public class UmengBean {

    private String app_name;
    private String umeng_type;

    public UmengBean(String app_name, String umeng_type) {
        this.app_name = app_name;
        this.umeng_type = umeng_type;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getUmeng_type() {
        return umeng_type;
    }

    public void setUmeng_type(String umeng_type) {
        this.umeng_type = umeng_type;
    }
}
