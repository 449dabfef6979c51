package cn.talrolor.extension.base.splash;

/**
 * Splash helper
 */

public interface SplashHelper {

    /**
     * Whether application is hot launch
     *
     * @return `true` is hot launch (process already running), otherwise cold launch
     */
    boolean isAppHotLaunch();


    /**
     * Get delay splash time
     * <p>
     * Note <p>
     * isAppHotLaunch()方法调用后，必须先调用此方法记录启动完成的时间，否则无法记录正确启动时间边界值，导致热启动误判为冷启动
     *
     * @param splashShowAtLeastMillisecond 最少显示时长，单位为ms
     * @return have delay showing time, unit: ms
     */
    long getDelaySplashTime(long splashShowAtLeastMillisecond);

}
