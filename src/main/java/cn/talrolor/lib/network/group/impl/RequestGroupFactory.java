/*
 * Creates serial or parallel groups and, if a callback class has been set, attaches a fresh
 * instance of it to each new group.
 */
package cn.talrolor.lib.network.group.impl;

import cn.talrolor.lib.network.group.GroupCallback;
import cn.talrolor.lib.network.group.RequestGroup;

/**
 * RequestGroup工厂类
 */
public class RequestGroupFactory {
    private static Class<?> callbackClass;

    /**
     * Stored statically, so it applies to every group created afterwards, not to groups already
     * made.
     */
    public static <T extends GroupCallback> void setCallbackClass(Class<T> callbackClass) {
        RequestGroupFactory.callbackClass = callbackClass;
    }

    /**
     * 串行
     */
    public static RequestGroup serial(String groupName) {
        RequestGroup group = new SerialRequestGroup(groupName);
        attachCallback(group);
        return group;
    }

    /**
     * 并行
     */
    public static RequestGroup parallel(String groupName) {
        RequestGroup group = new ParallelRequestGroup(groupName);
        attachCallback(group);
        return group;
    }

    private static void attachCallback(RequestGroup group) {
        if (callbackClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor; any failure is printed
                // and the group is returned without the callback.
                group.addCallback((GroupCallback) callbackClass.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
