package com.gardevik.appproduct.msg;

import android.support.annotation.Keep;

/**
 * 未读消息数变化：unReadCount 为未读总数，data 为消息摘要接口返回的 data（JSON 文本）
 */
@Keep
public class MessageEvent {

    private final int unReadCount;
    private final String data;

    public MessageEvent(int unReadCount, String data) {
        this.unReadCount = unReadCount;
        this.data = data;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MessageEvent{unReadCount=" + unReadCount + ", data=" + data + '}';
    }
}
