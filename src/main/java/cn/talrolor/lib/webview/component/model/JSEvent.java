package cn.talrolor.lib.webview.component.model;

import android.support.annotation.Keep;

/**
 * Event a page posts through eventBus.post('{"key","value"}'); every open page receives it.
 */
@Keep
public class JSEvent {
    private String key;
    private String value;

    public JSEvent() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
