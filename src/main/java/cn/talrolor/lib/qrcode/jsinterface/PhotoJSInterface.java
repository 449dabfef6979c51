/*
 * Lets page script start picking an avatar picture and reports the chosen picture back to the
 * page. changeAvatar runs its work through execute and stops early if a click guard refuses it.
 * Otherwise it creates a PictureSelector keyed by the user's Base64 id, with this object
 * registered as its listener, and shows it on the current activity. Activity results are forwarded
 * to that selector, and onSelectPictureComplete passes the success flag and path to the page's
 * AvatarComponent.
 */
package cn.talrolor.lib.qrcode.jsinterface;

import android.content.Intent;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.qrcode.callback.AvatarComponent;
import cn.talrolor.lib.qrcode.picture.PictureSelector;
import cn.talrolor.lib.qrcode.picture.SelectPictureListener;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

@Keep
public class PhotoJSInterface extends SimpleJSInterface implements SelectPictureListener {

    /**
     * Holds the selector from the latest changeAvatar call. It stays null until then, so activity
     * results that arrive before any pick only reach the superclass.
     */
    private PictureSelector photoManager;

    @JavascriptInterface
    public void changeAvatar() {
        Logger.logInfo(LogModule.QRCODE_SCAN, "上传头像 [%s]");

        execute(new Runnable() {
            @Override
            public void run() {
                if (!canPerformClickAction("PhotoJSInterface.selectHeadImage")) {
                    return;
                }
                // Each call replaces any earlier selector, so only the newest one receives later
                // activity results.
                photoManager = new PictureSelector(AuthStore.getBase64UserId(), PhotoJSInterface.this);
                photoManager.show(getActivity());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoManager != null) {
            photoManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSelectPictureComplete(boolean success, String path) {
        // If the WebView is detached, the result is dropped with a warning and the page is not
        // called.
        if (isWebViewDetached()) {
            Logger.logWarn(LogModule.QRCODE_SCAN, "WebView detached");
            return;
        }
        AvatarComponent avatarComponent = findJSMethod(AvatarComponent.class);
        if (avatarComponent != null) {
            avatarComponent.notifyAvatarChanged(success, path);
        } else {
            Logger.logWarn(LogModule.QRCODE_SCAN, "Can not find [PhotoJSMethod]");
        }
    }
}
