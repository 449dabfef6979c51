/*
 * JSON is the only value; RequestBodies pairs it with the body text.
 */
package cn.talrolor.lib.network.http.model;

/**
 * 请求体类型
 */
public enum BodyType {
    JSON
}
