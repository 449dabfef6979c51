/*
 * Receives the finished HttpResponse, so a decision can use its resultCode, message or body.
 */
package cn.talrolor.lib.network.core.model;

/**
 * 重试策略，每次请求结束后判断是否再次请求
 */
public interface RetryPolicy {
    boolean shouldRetry(HttpResponse response);
}
