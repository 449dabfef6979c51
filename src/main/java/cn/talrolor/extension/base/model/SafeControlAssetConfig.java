/*
 * Bean holding one signature value for the safe-control asset config. @Keep stops code shrinking
 * from removing or renaming it.
 */
package cn.talrolor.extension.base.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text2.StringUtils;

/**
 * SafeControl configuration bean
 */
@Keep
public class SafeControlAssetConfig {

    /**
     * 签名值
     */
    private String signatureValue;


    /**
     * Valid only when signatureValue is neither null nor empty; the cast selects the CharSequence
     * overload of isEmpty.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty((CharSequence) signatureValue);
    }


    public String getSignatureValue() {
        return signatureValue;
    }

    public void setSignatureValue(String signatureValue) {
        this.signatureValue = signatureValue;
    }

    @Override
    public String toString() {
        return new StringBuffer("SafeControlAssetConfig{")

                .append("signatureValue='")
                .append(signatureValue)
                .append('\'')

                .append('}')

                .toString();
    }
}
