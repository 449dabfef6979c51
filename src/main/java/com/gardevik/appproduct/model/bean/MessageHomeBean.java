package com.gardevik.appproduct.model.bean;

import android.support.annotation.Keep;

/**
 * 消息摘要里的一条消息（backlogList / secretaryList 的元素）
 */
@Keep
public class MessageHomeBean {

    private String meaagseInfo;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String createDate;

    public String getMeaagseInfo() {
        return meaagseInfo;
    }

    public void setMeaagseInfo(String meaagseInfo) {
        this.meaagseInfo = meaagseInfo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
