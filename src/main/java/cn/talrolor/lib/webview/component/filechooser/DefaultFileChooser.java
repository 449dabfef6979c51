/*
 * Serves the page's file input with one system chooser request. Each open call stores its
 * callback, and startChooser launches ACTION_GET_CONTENT for openable content through the
 * fragment. The fragment must forward its result to onActivityResult, which hands it to deliver.
 * Single-file and array callbacks are kept apart, and each is cleared once answered.
 */
package cn.talrolor.lib.webview.component.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.text2.StringUtils;

/**
 * Picks a file with the system chooser (ACTION_GET_CONTENT) started from the web screen's
 * fragment; the fragment hands its activity result to onActivityResult, which answers the page.
 */
public class DefaultFileChooser implements FileChooser {
    /**
     * onActivityResult matches this code and ignores results for any other request.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 0x5F1C;

    private final Fragment fragment;
    private FileChooserCallback<Uri> singleCallback;
    private FileChooserCallback<Uri[]> multipleCallback;

    public DefaultFileChooser(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void openFileChooser(FileChooserCallback<Uri> callback) {
        openFileChooser(callback, null);
    }

    @Override
    public void openFileChooser(FileChooserCallback<Uri> callback, String acceptType) {
        openFileChooser(callback, acceptType, null);
    }

    @Override
    public void openFileChooser(FileChooserCallback<Uri> callback, String acceptType, String capture) {
        // The callback waits here until deliver answers it, either from the activity result or
        // from a failed start.
        singleCallback = callback;
        startChooser(acceptType);
    }

    @Override
    public void onShowFileChooser(FileChooserCallback<Uri[]> callback) {
        // The array form still receives at most one URI, because the chooser is started with no
        // type and no multiple-selection extra.
        multipleCallback = callback;
        startChooser(null);
    }

    private void startChooser(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(StringUtils.isNotEmpty(acceptType) ? acceptType : "*/*");
        try {
            fragment.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE_CHOOSER);
        } catch (Exception e) {
            // No chooser can be started: the page still gets its (empty) answer.
            Logger.logError(LogModule.WEBVIEW, e, "Start file chooser error");
            deliver(null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            // A cancelled pick, or a result without an Intent, delivers null. Only RESULT_OK with
            // data yields data.getData().
            deliver(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        }
    }

    /**
     * Answers the waiting callback once; a cancelled pick answers null.
     */
    private void deliver(Uri uri) {
        if (singleCallback != null) {
            singleCallback.onFileChosen(uri);
            singleCallback = null;
        }
        if (multipleCallback != null) {
            // A chosen URI is wrapped as a one-element array; null stays null rather than becoming
            // an empty array.
            multipleCallback.onFileChosen(uri != null ? new Uri[]{uri} : null);
            multipleCallback = null;
        }
    }
}
