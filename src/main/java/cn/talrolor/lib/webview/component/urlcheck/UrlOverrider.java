/*
 * Decides whether a URL load should be intercepted, given the current URI.
 */
package cn.talrolor.lib.webview.component.urlcheck;

import android.net.Uri;

/**
 * 提供判断是否需要拦截
 */
public interface UrlOverrider {
  boolean shouldInterceptUrl(Uri currentURI, String overrideURI);
}
