/*
 * Supplies a map of header names to values for HeaderInterceptor to set on each request.
 */
package cn.talrolor.lib.network.interceptor;

import java.util.Map;

public interface HeaderProvider {
    Map<String, String> getHeaders();
}
