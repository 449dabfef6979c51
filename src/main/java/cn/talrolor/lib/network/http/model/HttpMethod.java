/*
 * Four values that combine GET or POST with plain HTTP or HTTPS; RequestBuilder defaults to
 * HttpGet.
 */
package cn.talrolor.lib.network.http.model;

/**
 * 请求方法
 */
public enum HttpMethod {
    HttpGet,
    HttpsGet,
    HttpPost,
    HttpsPost
}
