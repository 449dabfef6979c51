/*
 * Singleton that reads an update description from a named config file, decides whether to prompt
 * the user, shows an UpdateVersionDialog and starts APK downloads through ApkDownloadHelper. init
 * must run before the other methods, because downloads and the ignore list use the application
 * context it stores. checkUpdate reads the config through ConfigManager, and selectUpdate parses
 * and filters it into a VersionBean. The dialog is then shown on the given activity. Ignored
 * versions are boolean preferences keyed by version name: the dialog writes them through
 * ignoreVersion and selectUpdate reads them through isIgnored.
 */
package cn.talrolor.lib.version.check;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.talrolor.lib.config.ConfigManager;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.storage.PrefsEditor;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.version.dialog.UpdateVersionDialog;
import cn.talrolor.lib.version.download.ApkDownloadHelper;
import cn.talrolor.lib.version.model.VersionBean;
import cn.talrolor.lib.version.model.VersionInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

public class VersionChecker {

    private Context appContext;
    private String appName;
    private VersionListener listener;
    @DrawableRes
    private int iconResId;
    private static VersionChecker instance;

    private VersionChecker() {
    }

    public static VersionChecker getInstance() {
        if (instance == null) {
            synchronized (VersionChecker.class) {
                if (instance == null) {
                    instance = new VersionChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context so the singleton holds no activity. The icon and app name are
     * only used later by downloadUrl, and FileDownloader is set up here before any download can
     * start.
     */
    public void init(Context context, int iconResId, String appName, VersionListener listener) {
        appContext = context.getApplicationContext();
        this.iconResId = iconResId;
        this.appName = appName;
        this.listener = listener;
        FileDownloader.setup(context);
    }

    /**
     * Does nothing when the bean is null or its URL is empty; otherwise it downloads with
     * deleteOnInvalid fixed to false.
     */
    public void download(@NonNull VersionBean versionBean) {
        if (versionBean != null && !TextUtils.isEmpty(versionBean.getVersionUrl()))
            downloadUrl(versionBean.getVersionUrl(), false);
    }

    public void downloadUrl(@NonNull String downloadUrl, boolean deleteOnInvalid) {
        if (!TextUtils.isEmpty(downloadUrl))
            ApkDownloadHelper.downloadApk(appContext, iconResId, appName, downloadUrl, deleteOnInvalid);
    }

    /**
     * Unlike download, the bean is dereferenced without a null check, so callers must pass one;
     * the listener, possibly null, receives the download callbacks.
     */
    public void downloadWithListener(@NonNull VersionBean versionBean, @Nullable FileDownloadListener listener) {
        if (!TextUtils.isEmpty(versionBean.getVersionUrl()))
            ApkDownloadHelper.downloadApkWithListener(appContext, versionBean.getVersionUrl(), false, listener);
    }

    public void downloadUrlWithListener(@NonNull String downloadUrl, boolean deleteOnInvalid, @Nullable FileDownloadListener listener) {
        if (!TextUtils.isEmpty(downloadUrl))
            ApkDownloadHelper.downloadApkWithListener(appContext, downloadUrl, deleteOnInvalid, listener);
    }

    /**
     * An empty or null name is never ignored; otherwise the result is the boolean preference
     * stored under the version name itself, false when absent.
     */
    public boolean isIgnored(@Nullable String version) {
        return !TextUtils.isEmpty(version) && PrefsEditor.create(appContext).getBoolean(version, false);
    }

    /**
     * Stores true under the version name, the same key isIgnored reads, so the flag outlives this
     * process.
     */
    public void ignoreVersion(@Nullable String version) {
        if (!TextUtils.isEmpty(version)) {
            PrefsEditor.create(appContext).putAndApply(version, true);
        }
    }

    /**
     * 检查更新
     */
    public void checkUpdate(Activity activity, String serverConfigDataKey, int type) {
        Logger.logInfo(LogModule.VERSION, "Start checkUpdate");
        String serverData = ConfigManager.getInstance().readConfigFile(serverConfigDataKey);
        if (StringUtils.isNotEmpty(serverData)) {

            // Null means nothing to prompt: no update is needed, the version is an ignored
            // optional one on type 0, or the data did not parse.
            VersionBean updateInfo = VersionChecker.getInstance().selectUpdate(serverData, type);
            if (updateInfo != null) {
                updateInfo.setType(type);
                //show Dialog
                if (activity instanceof FragmentActivity && !activity.isFinishing()) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    try {
                        // Type 1 always builds a fresh dialog, even if one is already showing, and
                        // back press or an outside touch cannot cancel it.
                        if (type == 1) {
                            UpdateVersionDialog updateVersionDialog = new UpdateVersionDialog(fragmentActivity, updateInfo);
                            updateVersionDialog.show();
                            updateVersionDialog.setCancelable(false);
                            updateVersionDialog.setCanceledOnTouchOutside(false);
                        } else {
                            // 上一个弹窗所在的页面已结束时(弹窗随页面消失但未dismiss)，在当前页面重新弹出
                            if (null == dialog || !dialog.isShowing() || dialog.getOwnerActivity().isFinishing()
                                    || dialog.getOwnerActivity().isDestroyed()) {
                                // Other types reuse the shared dialog field. A new dialog is built
                                // only when none exists, the last one is not showing, or its owner
                                // activity is finishing or destroyed, so repeated checks on a live
                                // page do not stack prompts. Setting the owner here is what lets
                                // the next check read it.
                                dialog = new UpdateVersionDialog(fragmentActivity, updateInfo);
                                dialog.setOwnerActivity(fragmentActivity);
                                dialog.show();
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                            }

                        }
                    } catch (Exception ex) {
                        Logger.logError(LogModule.VERSION, ex, "Show UpdateVersionFragment error");
                    }
                } else {
                    Logger.logWarn(LogModule.VERSION, "Cannot show UpdateVersionFragment, activity is not available");
                }
            }
        } else {
            Logger.logWarn(LogModule.VERSION, "Cannot get config file, configName: [%s]", serverConfigDataKey);
        }
    }

    /**
     * 判断是否有需要提示的更新，已忽略的非强制版本返回 null
     */
    private VersionBean selectUpdate(String selectServerData, int type) {
        // If parsing yields null, the next call throws and the empty catch swallows it, so null is
        // returned in that case as well.
        VersionBean info = parseVersionBean(selectServerData);
        try {
            if (!info.isNeedUpdate()) {
                return null;
            }
            // Forced versions and any type other than 0 skip the ignore check, so they are
            // prompted even after the user declined.
            if (type == 0 && !info.isForceUpdate() && isIgnored(info.getVersionName())) {
                return null;
            }
        } catch (Exception e) {
        }
        return info;
    }

    @Nullable
    private VersionInfo parseVersionInfo(String source) {
        try {
            if (StringUtils.isNotEmpty(source)) {
                return JSON.parseObject(source, VersionInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Nullable
    private VersionBean parseVersionBean(String source) {
        try {
            if (StringUtils.isNotEmpty(source)) {
                JSONObject object = JSON.parseObject(source);
                if (object != null) {
                    // Expects an object whose "data" array holds the entry, as in
                    // {"data":[{...}]}. Only element 0 is read, and an empty array throws inside
                    // the try, which gives null.
                    JSONArray jSonArray = object.getJSONArray("data");
                    if (jSonArray != null) {
                        return JSON.parseObject(jSonArray.get(0).toString(), VersionBean.class);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    private UpdateVersionDialog dialog;

}
