/*
 * Holds five domain strings, for API, H5 pages, images, config and cookies, as a plain bean. Its
 * getters and setters do no checks, so any field may be null. toString lists all five in a fixed
 * order.
 */
package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

@Keep
public class DomainParameter {
    private String apiDomain;
    private String h5Domain;
    private String imageDomain;
    private String configDomain;
    private String cookieDomain;

    public String getApiDomain() {
        return apiDomain;
    }

    public void setApiDomain(String apiDomain) {
        this.apiDomain = apiDomain;
    }

    public String getH5Domain() {
        return h5Domain;
    }

    public void setH5Domain(String h5Domain) {
        this.h5Domain = h5Domain;
    }

    public String getImageDomain() {
        return imageDomain;
    }

    public void setImageDomain(String imageDomain) {
        this.imageDomain = imageDomain;
    }

    public String getConfigDomain() {
        return configDomain;
    }

    public void setConfigDomain(String configDomain) {
        this.configDomain = configDomain;
    }

    public String getCookieDomain() {
        return cookieDomain;
    }

    public void setCookieDomain(String cookieDomain) {
        this.cookieDomain = cookieDomain;
    }

    @Override
    public String toString() {
        // A null field is appended as the text null inside the quotes, for example
        // apiDomain='null', so the call never fails on unset fields.
        return new StringBuffer("DomainParameter{")
                .append("apiDomain='").append(apiDomain).append('\'')
                .append(", h5Domain='").append(h5Domain).append('\'')
                .append(", imageDomain='").append(imageDomain).append('\'')
                .append(", configDomain='").append(configDomain).append('\'')
                .append(", cookieDomain='").append(cookieDomain).append('\'')
                .append('}')
                .toString();
    }
}
