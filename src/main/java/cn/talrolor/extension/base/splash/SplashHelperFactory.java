/*
 * Returns a new SplashHelperImpl as the SplashHelper on each call.
 */
package cn.talrolor.extension.base.splash;

/**
 * SplashHelper 工厂类
 */

public class SplashHelperFactory {


    public static SplashHelper createHelper() {
        return new SplashHelperImpl();
    }

}
