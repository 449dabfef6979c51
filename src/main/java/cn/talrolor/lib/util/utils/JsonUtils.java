/*
 * Thin wrappers over fastjson. The parse methods return null for input that StringUtils.isNotEmpty
 * rejects or on any parse exception, after printing its stack trace. toJson also returns null on
 * failure, so every caller must check for null.
 */
package cn.talrolor.lib.util.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

import cn.talrolor.lib.util.text2.StringUtils;

public class JsonUtils {

    public static <T> List<T> parseList(String json,Class<T> clazz){
            if(StringUtils.isNotEmpty(json)){
                try {
                    return JSON.parseArray(json,clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        return null;
    }

    public static <T> T parseObject(String json,Class<T> clazz){
        if(StringUtils.isNotEmpty(json)){
            try {
                return JSON.parseObject(json,clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String toJson(Object object){
        try {
            return JSON.toJSONString(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
