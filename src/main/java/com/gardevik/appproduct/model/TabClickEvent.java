package com.gardevik.appproduct.model;

import android.support.annotation.Keep;

/**
 * Tab点击事件：eventId 指明由哪个页面控制器（AppTabJSMethod）处理
 */
@Keep
public class TabClickEvent {

    private final long eventId;
    private final TabType tabType;

    public TabClickEvent(long eventId, TabType tabType) {
        this.eventId = eventId;
        this.tabType = tabType;
    }

    public long getEventId() {
        return eventId;
    }

    public TabType getTabType() {
        return tabType;
    }

    @Override
    public String toString() {
        return "TabClickEvent{eventId=" + eventId + ", tabType=" + tabType + '}';
    }
}
