/*
 * Carries web view configuration built through the nested Builder, which writes straight into one
 * private instance and hands that same instance back from build. Only the user agent, cookie
 * domain, cookies, video listener and zoom vary; every other getter returns a constant.
 * getCookieUrl turns the cookie domain into a URL, and getUrl returns the same value.
 */
package cn.talrolor.lib.webview.component.model;

import cn.talrolor.lib.webview.component.video.VideoListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings every web screen is configured with (TbsWebViewComponent.config). The builder sets the
 * user agent suffix, the cookies with their domain, the download listener and the zoom; the rest
 * keeps the values below.
 */
public class WebSetting {
    private String userAgent;
    private String cookieDomain;
    /**
     * Keyed by cookie name, so adding the same name again replaces its value. getCookies returns
     * this live map.
     */
    private final Map<String, String> cookies = new HashMap<String, String>();
    private VideoListener videoListener;
    /**
     * Stays null unless the builder sets a zoom.
     */
    private ZoomLevel defaultZoom;

    private WebSetting() {
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }

    /**
     * The cookie domain as a URL for CookieManager: ".service.example" gives
     * "http://service.example".
     */
    public String getCookieUrl() {
        String domain = cookieDomain != null ? cookieDomain : "";
        // Strips every leading dot, so "..a.b" becomes "a.b".
        while (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        return domain.contains("://") ? domain : "http://" + domain;
    }

    /**
     * The URL cookies set by name are stored against, the same as getCookieUrl.
     */
    public String getUrl() {
        return getCookieUrl();
    }

    public VideoListener getVideoListener() {
        return videoListener;
    }

    public ZoomLevel getDefaultZoom() {
        return defaultZoom;
    }

    public boolean isLoadsImagesAutomatically() {
        return true;
    }

    public boolean isBlockNetworkImage() {
        return false;
    }

    public boolean isAllowFileAccess() {
        return true;
    }

    public boolean isUseWideViewPort() {
        return true;
    }

    public int getInitialScale() {
        return 0;
    }

    public boolean isLoadWithOverviewMode() {
        return true;
    }

    public boolean isBuiltInZoomControls() {
        return false;
    }

    public boolean isPluginEnabled() {
        return true;
    }

    public boolean isJavaScriptCanOpenWindowsAutomatically() {
        return true;
    }

    public boolean isDatabaseEnabled() {
        return true;
    }

    public CacheModel getCacheModel() {
        return CacheModel.LOAD_DEFAULT;
    }

    public LayoutMode getLayoutAlgorithm() {
        return LayoutMode.NORMAL;
    }

    public boolean isHorizontalScrollbarOverlay() {
        return false;
    }

    public boolean isScrollBarFadingEnabled() {
        return true;
    }

    public static class Builder {
        /**
         * The builder owns one instance, so calling build twice, or setting values after build,
         * changes that same object.
         */
        private final WebSetting setting = new WebSetting();

        public Builder setUserAgent(String userAgent) {
            setting.userAgent = userAgent;
            return this;
        }

        public Builder setCookieDomain(String cookieDomain) {
            setting.cookieDomain = cookieDomain;
            return this;
        }

        public Builder setVideoListener(VideoListener videoListener) {
            setting.videoListener = videoListener;
            return this;
        }

        public Builder addCookie(String name, String value) {
            // HashMap accepts a null name or value here.
            setting.cookies.put(name, value);
            return this;
        }

        public Builder setZoom(ZoomLevel zoomLevel) {
            setting.defaultZoom = zoomLevel;
            return this;
        }

        public WebSetting build() {
            // Returns the instance itself, not a copy.
            return setting;
        }
    }
}
