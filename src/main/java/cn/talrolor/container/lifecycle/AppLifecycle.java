package cn.talrolor.container.lifecycle;

import android.app.Application;
import android.content.res.Configuration;

import java.util.List;

/**
 * 生命周期业务节点接口
 */
public interface AppLifecycle {

    /**
     * 返回需要注册的ActivityLifecycleCallbacks
     *
     * @return @see ActivityLifecycleCallbacks
     */
    List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks();
    /**
     * 开机初始化的回调，做一些非独立待加载节点业务的初始化
     *
     * @param app
     * @param processName 当前进程名称
     * @param isMainProcess 是否主进程
     */
    void asyncOnCreate(Application app,String processName,boolean isMainProcess);

    /**
     * Application创建时被调用
     *
     * @param app
     * @param processName 当前进程名称
     * @param isMainProcess 是否主进程
     */
    void onCreate(Application app,String processName,boolean isMainProcess);

    /**
     * 系统回调，在系统配置发生变化的时候会调用
     *
     * @param app
     * @param newConfig
     */
    void onConfigurationChanged(Application app, Configuration newConfig);

    /**
     * 系统回调，在系统内存低时会调用
     *
     * @param app
     */
    void onLowMemory(Application app);

    /**
     * 系统回调，在Application生命周期结束时会调用该函数，如系统内存低引发进程销毁时不会被调用
     *
     * @param app
     */
    void onTerminate(Application app);

    /**
     * 系统回调，在Application结束或内存低等状态下会调用
     *
     * @param app
     * @param level
     */
    void onTrimMemory(Application app, int level);

    /**
     * 系统回调，在基础Context附加到Application时调用
     *
     * @param app
     */
    void onBaseContextAttached(Application app);
}
