/*
 * Bridges a WebView page to UMeng analytics and sharing. The page calls event with a JSON payload,
 * and each entry in its list becomes one analytics event, tagged with the signed-in user's name
 * and phone or with fixed guest labels. The page calls showShare with a JSON payload to open a
 * bottom dialog of share targets. Both entry points pass their work to execute from the base class
 * and swallow every exception, so bad input yields no event and no dialog rather than an error.
 * showShareBottomDialog cancels any earlier dialog first, so shareBottomDialog holds at most one.
 */
package cn.talrolor.lib.umeng.jsinterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.umeng.R;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.dialog.ShareBottomDialog;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.util.x.ToastUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;

@Keep
public class UMengJSInterface extends SimpleJSInterface {

    /**
     * The dialog currently open, or null; it is replaced on each share request and set to null by
     * closeShareBottomDialog.
     */
    private ShareBottomDialog shareBottomDialog;

    /**
     * Methods exposed to JavaScript need the annotation {@link JavascriptInterface}.
     * The annotation {@link Keep} keeps them from being renamed by the obfuscator.
     */
    @JavascriptInterface
    public void event(final String json) {
        Logger.logInfo(LogModule.UMENG, "youmeng, json: [%s]", json);
        // The payload is an object with an id and a list of objects, each holding key and value.
        // For example, a list of two entries sends two events under the same id, each map carrying
        // that entry's pair plus name and tel.
        execute(new Runnable() {
            @Override
            public void run() {
                // One try wraps the whole loop, so an exception on any entry, such as one that is
                // not a JSON object, ends the call and no later entry in the same payload is sent.
                try {
                    // The token is read once before the loop, so every entry of one call is tagged
                    // the same way, as guest or as signed-in.
                    String authToken = AuthStore.getAuthToken();
                    HashMap<String, String> mapjson = new HashMap<String, String>();
                    JSONObject object = JSON.parseObject(json);
                    // A payload with no object, or with a missing or empty list, sends nothing.
                    if (object != null) {
                        String id = object.getString("id");
                        JSONArray list = object.getJSONArray("list");
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); ++i) {
                                // The map is reused across entries; clearing it keeps one entry's
                                // key and value out of the next event.
                                mapjson.clear();
                                JSONObject eventJson = JSON.parseObject(list.get(i).toString());
                                mapjson.put(eventJson.getString("key"), eventJson.getString("value"));
                                // With no auth token, fixed guest labels fill name and tel.
                                // Otherwise the stored name is used, or a fixed label when that
                                // name is empty.
                                if (ViewUtils.isEmpty(authToken)) {
                                    mapjson.put("name", "游客");
                                    mapjson.put("tel", "游客");
                                } else {
                                    mapjson.put("name", ViewUtils.isEmpty(AuthStore.getUserName()) ? "未实名用户" : AuthStore.getUserName());
                                    mapjson.put("tel", AuthStore.getUserPhone());
                                }
                                Activity activity = ActivityStack.getInstance().getTop();
                                Logger.logInfo(LogModule.UMENG, "youmeng, mapjson: [%s]", JsonUtils.toJson(mapjson));
                                // The context is the top of ActivityStack, which is null when no
                                // activity has been pushed.
                                MobclickAgent.onEvent(activity, id, mapjson);
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Methods exposed to JavaScript need the annotation {@link JavascriptInterface}.
     * The annotation {@link Keep} keeps them from being renamed by the obfuscator.
     */
    @JavascriptInterface
    public void showShare(final String shareJson) {
        Logger.logInfo(LogModule.UMENG, "shareJson: [%s]", shareJson);
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Missing fields come back as null and are passed on as they are.
                    JSONObject object = JSON.parseObject(shareJson);
                    if (object != null) {
                        String title = object.getString("title");
                        String url = object.getString("url");
                        String description = object.getString("description");
                        String contentType = object.getString("contentType");
                        String contentName = object.getString("contentName");
                        // The marker is appended as text, so a url such as p?a=1 becomes
                        // p?a=1&share=true before the dialog adds its target marker.
                        showShareBottomDialog(url + "&share=true", title, description, contentType, contentName);
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        });
    }

    /**
     * Builds and shows the share dialog. Its listener reacts to the user's choice by sharing or
     * copying, then reports that choice to UMengManager.
     */
    private void showShareBottomDialog(final String url, final String title, final String description, final String contentType, final String contentName) {
        try {
            closeShareBottomDialog();
            shareBottomDialog = new ShareBottomDialog(getActivity(), new ShareBottomDialog.ShareBottomListener() {
                @Override
                public void onResult(Dialog dialog, boolean sure, String result) {
                    // Starts as the base url, and each share target appends its own marker. For
                    // example, p?a=1&share=true becomes p?a=1&share=true&tofrom=qq.
                    String urlContent = url;
                    HashMap map = new HashMap();
                    map.put("ContentType", contentType);
                    // Concatenating with an empty string stores a null name as the text null
                    // rather than as a null value.
                    map.put("ContentName", contentName + "");
                    // When sure is true, result names a target: wx, qq and wx_shape map to
                    // SHARE_MEDIA.WEIXIN, QQ and WEIXIN_CIRCLE, each with its own tofrom marker.
                    if (sure) {
                        SHARE_MEDIA platform = null;
                        if (result.equals("wx")) {
                            map.put("ShareMedia", "微信好友");
                            platform = SHARE_MEDIA.WEIXIN;
                            urlContent = url + "&tofrom=wx";
                        } else if (result.equals("qq")) {
                            map.put("ShareMedia", "qq好友");
                            platform = SHARE_MEDIA.QQ;
                            urlContent = url + "&tofrom=qq";
                        } else if (result.equals("wx_shape")) {
                            map.put("ShareMedia", "微信朋友圈");
                            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                            urlContent = url + "&tofrom=timeline";
                        }
                        Activity activity = ActivityStack.getInstance().getTop();
                        // The web card carries the title, the description and the app icon as its
                        // thumbnail; the same icon image is also passed as separate media.
                        UMWeb web = new UMWeb(urlContent);
                        web.setTitle(title);
                        UMImage umImage = new UMImage(activity, R.mipmap.app_icon);
                        web.setThumb(umImage);
                        web.setDescription(description);
                        // Share outcomes arrive on shareListener, which only shows a toast for
                        // each one.
                        new ShareAction(getActivity())
                                .withMedia(umImage)
                                .withMedia(web)
                                .setPlatform(platform)
                                .setCallback(shareListener)
                                .share();
                    } else {
                        // Only the cancle choice closes the dialog and returns early without being
                        // counted. Copy and every share target fall through to the statistics
                        // call.
                        if (result.equals("cancle")) {
                            closeShareBottomDialog();
                            return;
                        } else if (result.equals("copy")) {
                            map.put("ShareMedia", "复制链接");
                            ToastUtils.showToast(getActivity(), "复制成功", false);
                            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                            // The copied link gets the copy marker, while url itself keeps only
                            // the share marker.
                            clipboardManager.setText(url + "&tofrom=copy");
                        }
                    }
                    // Counted under btn_app_share with the content type, the content name and,
                    // when it was set above, the chosen medium.
                    UMengManager.getInstance().addClickTypeSuccessNumber("btn_app_share", map);
                }
            });
            shareBottomDialog.show();
        } catch (Exception e) {
            //  ignore
        }
    }

    /**
     * Cancels and forgets the current dialog; when there is none it does nothing, so it can run
     * before every show.
     */
    private void closeShareBottomDialog() {
        if (shareBottomDialog != null) {
            shareBottomDialog.cancel();
            shareBottomDialog = null;
        }
    }

    /**
     * Created with the instance and passed to every ShareAction this object starts. Each outcome
     * shows a toast, except onStart, which does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showToast(getActivity(), "分享成功", false);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showToast(getActivity(), "分享失败" + t.getMessage(), false);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showToast(getActivity(), "取消分享", false);
        }
    };
}
