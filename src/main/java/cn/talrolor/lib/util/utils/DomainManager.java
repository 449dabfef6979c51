/*
 * Resolves the hosts the app talks to (API, H5 pages, images, config and cookie). Each getter
 * reads an override string from preferences through PrefsEditor and falls back to the matching
 * public default field when StringUtils.isEmpty holds for it. Each get*Url method passes
 * DEFAULT_SCHEMA, the resolved domain and a caller path to StringUtils.concat. isLoginUrl matches
 * the fragment part of a URL against a fixed list of login routes.
 */
package cn.talrolor.lib.util.utils;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.storage.PrefsEditor;
import cn.talrolor.lib.util.text2.StringUtils;

@Keep
public class DomainManager {
    private static final String KEY_DOMAIN_API = "domain_api";
    private static final String KEY_DOMAIN_H5 = "domain_h5";
    private static final String KEY_DOMAIN_IMAGE = "domain_image";
    private static final String KEY_DOMAIN_CONFIG = "domain_config";
    private static final String KEY_DOMAIN_COOKIE = "domain_cookie";

    /**
     * Plain http is the scheme passed to every get*Url method.
     */
    private static final String DEFAULT_SCHEMA = "http://";
    private static final String DEFAULT_SCHEMA2 = "http://";

    /**
     * The defaults are public and non-final, so any code may reassign them; the change affects
     * every later read that finds no stored override.
     */
    public static String defaultApiDomain = "portal.example/gzapi/app";
    public static String defaultConfigDomain = "config.service.example";
    public static String defaultH5Domain = "portal.example/gzyuiview/#";
    public static String defaultImageDomain = "image.service.example";
    public static String defaultCookieDomain = ".service.example";
    public static String defaultUserAgent = "hjyapp-app/android";
    public static String HUIHOST ="http://portal.example";

    /**
     * Built once when the class loads, so later changes to HUIHOST do not reach this URL.
     */
    public static String goRefreshTokenUrl = HUIHOST+"/gzapi/app/oauth/refreshToken";

    /**
     * Already percent-encoded; getH5LoginUrl passes it as the path for the H5 domain.
     */
    private static final String PATH_LOGIN = "/login/code?wv_style=%7B%22navbar%22%3A%20%7B%22visiable%22%3A%20false%7D%7D";
    /**
     * Compared by exact string equality against the slice from '#' up to the next '?', so a
     * trailing slash or an extra segment does not match.
     */
    private static final List<String> LOGIN_PATHS = new ArrayList<>();
    static{
        LOGIN_PATHS.add("#/login");
        LOGIN_PATHS.add("#/login/password");
    }

    @Keep
    private static class DomainConfig{
        private String h5Domain;
        private String apiDomain;
        private String imageDomain;
        private String configDomain;
        private String cookieDomain;
        private String userAgent;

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

        public String getUserAgent() {
            return userAgent;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("DomainConfig{");
            sb.append("apiDomain='").append(apiDomain).append('\'');
            sb.append(", h5Domain='").append(h5Domain).append('\'');
            sb.append(", imageDomain='").append(imageDomain).append('\'');
            sb.append(", configDomain='").append(configDomain).append('\'');
            sb.append(", cookieDomain='").append(cookieDomain).append('\'');
            sb.append(", userAgent='").append(userAgent).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * A null url throws NullPointerException at indexOf.
     */
    public static boolean isLoginUrl(String url){
        int start = url.indexOf("#");
        // 只在"#"之后查找"?"，避免查询串位于"#"之前时截取越界
        int end = url.indexOf("?", start);
        // No '?' after '#' gives -1, so the slice runs to the end of the string.
        if(end <= 0) end = url.length();
        if(start >0 && end > 0){
            String path = url.substring(start, end);
            if(LOGIN_PATHS.contains(path)){
                return true;
            }
        }
        return false;
    }

    public static String getH5LoginUrl() {
        return getH5Url(PATH_LOGIN);
    }

    /**
     * Returns the static default only; DomainConfig's userAgent is not read here.
     */
    public static String getUserAgent(){
        return defaultUserAgent;
    }

    /**
     * Overrides the default for getH5Domain on later reads; storing a value for which
     * StringUtils.isEmpty holds makes the getter use defaultH5Domain again.
     */
    public static void setH5Domain(String domain) {
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(KEY_DOMAIN_H5, domain);
    }

    public static String getH5Domain() {
        String domain = PrefsEditor.create(AppContext.getApplication()).getString(KEY_DOMAIN_H5, null);
        return StringUtils.isEmpty(domain) ? defaultH5Domain : domain;
    }

    public static String getH5Url(String path) {
        return StringUtils.concat(DEFAULT_SCHEMA, getH5Domain(), path);
    }

    public static void setApiDomain(String domain) {
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(KEY_DOMAIN_API, domain);
    }

    public static String getApiDomain() {
        // Reads the stored value on every call, so setApiDomain takes effect for the next URL
        // built, without a restart.
        String domain = PrefsEditor.create(AppContext.getApplication()).getString(KEY_DOMAIN_API, null);
        return StringUtils.isEmpty(domain) ? defaultApiDomain : domain;
    }

    public static String getApiUrl(String path) {
        return StringUtils.concat(DEFAULT_SCHEMA, getApiDomain(), path);
    }

    public static void setImageDomain(String domain) {
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(KEY_DOMAIN_IMAGE, domain);
    }

    public static String getImageDomain() {
        String domain = PrefsEditor.create(AppContext.getApplication()).getString(KEY_DOMAIN_IMAGE, null);
        return StringUtils.isEmpty(domain) ? defaultImageDomain : domain;
    }

    public static String getImageUrl(String path) {
        return StringUtils.concat(DEFAULT_SCHEMA, getImageDomain(), path);
    }

    public static void setConfigDomain(String domain) {
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(KEY_DOMAIN_CONFIG, domain);
    }

    public static String getConfigDomain() {
        String domain = PrefsEditor.create(AppContext.getApplication()).getString(KEY_DOMAIN_CONFIG, null);
        return StringUtils.isEmpty(domain) ? defaultConfigDomain : domain;
    }

    public static String getConfigUrl(String path) {
        return StringUtils.concat(DEFAULT_SCHEMA, getConfigDomain(), path);
    }

    public static void setCookieDomain(String domain) {
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(KEY_DOMAIN_COOKIE, domain);
    }

    public static String getCookieDomain() {
        String domain = PrefsEditor.create(AppContext.getApplication()).getString(KEY_DOMAIN_COOKIE, null);
        return StringUtils.isEmpty(domain) ? defaultCookieDomain : domain;
    }

    public static String getCookieUrl(String path) {
        return StringUtils.concat(DEFAULT_SCHEMA, getCookieDomain(), path);
    }
}
