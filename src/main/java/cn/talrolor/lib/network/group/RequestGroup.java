package cn.talrolor.lib.network.group;

import cn.talrolor.lib.network.core.request.Request;

/**
 * Group，Request分组管理
 */
public interface RequestGroup {
    /**
     * 获取组名
     */
    String getName();

    /**
     * 添加组监听
     */
    void setListener(GroupListener listener);

    /**
     * 添加结果回调
     */
    void addCallback(GroupCallback callback);

    /**
     * 添加请求并开始请求(添加开始之后,无法再继续添加)
     */
    void addRequests(Request.RequestBuilder... requests);

    /**
     * 请求结束后重新开始请求
     */
    void start();

    /**
     * 移除所有Request及结果,释放相应资源
     */
    void destroy();
}
