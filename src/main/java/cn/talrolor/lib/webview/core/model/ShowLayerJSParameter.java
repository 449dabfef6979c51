/*
 * Carries a layer's colour string, alpha and cancelable flag as a bean, with isValid as its only
 * check.
 */
package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text2.StringUtils;

@Keep
public class ShowLayerJSParameter {
    private String rgb;
    private float alpha;
    private boolean cancelable;

    public boolean isValid() {
        // Only rgb is checked. alpha and cancelable keep their defaults of 0.0 and false when
        // never set, and any alpha value passes.
        return !StringUtils.isEmpty(rgb);
    }

    public String getRgb() {
        return rgb;
    }

    public void setRgb(String rgb) {
        this.rgb = rgb;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public String toString() {
        return new StringBuffer("ShowLayerJSParameter{")
                .append("rgb='").append(rgb).append('\'')
                .append(", alpha=").append(alpha)
                .append(", cancelable=").append(cancelable)
                .append('}')
                .toString();
    }
}
