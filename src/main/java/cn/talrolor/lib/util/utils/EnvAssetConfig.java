/*
 * Holds two flags that EnvConfigLoader parses from the environment JSON asset. It has bean
 * accessors for the JSON parser, and @Keep stops shrinking tools from renaming them. isValid
 * always returns true, so every parsed instance passes the loader's check.
 */
package cn.talrolor.lib.util.utils;

import android.support.annotation.Keep;

@Keep
public class EnvAssetConfig {
    private boolean beifa;
    private boolean showTestPage;

    public boolean isBeifa() {
        return beifa;
    }

    public void setBeifa(boolean beifa) {
        this.beifa = beifa;
    }

    public boolean isShowTestPage() {
        return showTestPage;
    }

    public void setShowTestPage(boolean showTestPage) {
        this.showTestPage = showTestPage;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("EnvAssetConfig{");
        sb.append("beifa=").append(beifa);
        sb.append(", showTestPage=").append(showTestPage);
        sb.append('}');
        return sb.toString();
    }
    public boolean isValid(){
        return true;
    }
}
