package cn.talrolor.lib.network.group;

import java.util.List;

import cn.talrolor.lib.network.group.data.ResultSet;
import cn.talrolor.lib.network.core.request.Request;

/**
 * 请求组的回调<br>
 */
public interface GroupCallback {
    /**
     * 请求结束后的回调
     */
    void onGroupResult(RequestGroup requestGroup, ResultSet result);

    /**
     * 请求结果前的回调
     */
    void onGroupBuilders(RequestGroup requestGroup, List<Request.RequestBuilder> requests);
}
