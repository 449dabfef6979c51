/*
 * A bean with one int field and its getter and setter; @Keep stops code shrinking from removing or
 * renaming the class and its members, so lookup by name still finds them.
 */
package cn.talrolor.lib.qrcode.model;

import android.support.annotation.Keep;

/**
 * appQRCode.scan 的页面参数
 */
@Keep
public class ScanJSParameter {
    /**
     * 扫码动作类型，随 QRCodeEvent 回到页面
     */
    private int actionType;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
