/*
 * Immutable pairing of a BodyType with its content string, created only through the static create
 * factory because the constructor is private.
 */
package cn.talrolor.lib.network.core.model;

import cn.talrolor.lib.network.http.model.BodyType;

/**
 * POST请求体，没有参数时才发送
 */
public class RequestBodies {
    private final BodyType type;
    private final String content;

    private RequestBodies(BodyType type, String content) {
        this.type = type;
        this.content = content;
    }

    public static RequestBodies create(BodyType type, String content) {
        return new RequestBodies(type, content);
    }

    public BodyType getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
