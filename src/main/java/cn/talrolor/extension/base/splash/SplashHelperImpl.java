/*
 * Implements SplashHelper by passing both calls to SplashNode's static launch-time state, so all
 * instances share that state.
 */
package cn.talrolor.extension.base.splash;

public class SplashHelperImpl implements SplashHelper {

    @Override
    public boolean isAppHotLaunch() {
        return SplashNode.isAppHotLanch();
    }

    @Override
    public long getDelaySplashTime(long expectSplashShowMS) {
        return SplashNode.getDelaySplashTime(expectSplashShowMS);
    }

}
