/*
 * Callback for the picture flow, giving a success flag and either the image path or an error
 * message.
 */
package cn.talrolor.lib.qrcode.picture;

public interface SelectPictureListener {
    void onSelectPictureComplete(boolean isSuccess, String message);
}
