package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

/**
 * page.newPage / newPageWithParameter: the URL to open and the "type" and "id" tags the pop-*
 * calls later pick screens by.
 */
@Keep
public class NewPageParameter {
    private String url;
    private String type;
    private String id;

    public NewPageParameter() {
    }

    public NewPageParameter(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
