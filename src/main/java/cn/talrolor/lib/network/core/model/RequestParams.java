package cn.talrolor.lib.network.core.model;

import java.util.HashMap;

/**
 * 单个请求的Header
 */
public class RequestParams extends HashMap<String, String> {
}
