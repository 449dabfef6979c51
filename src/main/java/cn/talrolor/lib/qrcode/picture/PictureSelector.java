/*
 * Runs a flow that picks an image from the gallery or the camera, crops it in ClipImageActivity
 * and reports the outcome to a SelectPictureListener. show opens a bottom dialog. The gallery
 * opens directly, while other choices first request camera permission. The host activity must
 * forward its results to onActivityResult: camera and pick results lead to startClip, and the crop
 * result either reports the image path or, on the retry code, reopens the source kept in
 * selectedType. The activity and cameraImageFile are held between these calls, so show must run
 * before any result arrives.
 */
package cn.talrolor.lib.qrcode.picture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;

import cn.talrolor.lib.permission.EmptyPermissionCallback;
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.qrcode.activity.ClipImageActivity;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.dialog.PhotoBottomDialog;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.storage.AppDirs;

import java.io.File;

public class PictureSelector {
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CLIP = 102;
    /**
     * Result code from the crop screen meaning the user asked to retake or pick again.
     */
    private static final int RESULT_RETRY = 55;

    /**
     * Set by openCamera and read when the camera result comes back; the camera writes the photo to
     * this file.
     */
    private File cameraImageFile;

    private FragmentActivity activity;
    private PhotoBottomDialog dialog;
    private final String tag;
    private final SelectPictureListener listener;
    private static final int REQUEST_STORAGE_PERMISSION = 103;
    private static final int REQUEST_CAMERA_PERMISSION = 104;
    /**
     * Source of the current pick, "photo" or "camera", used to reopen the same source on retry.
     */
    private String selectedType = "photo";

    public PictureSelector(String tag, SelectPictureListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    private void dismissDialog() {
        if (dialog != null) {
            // Cancelling and nulling lets the next show start from a fresh dialog.
            dialog.cancel();
            dialog = null;
        }
    }

    public void show(final FragmentActivity activity) {
        this.activity = activity;
        // Any dialog left from an earlier show is closed before a new one is built.
        dismissDialog();
        dialog = new PhotoBottomDialog(activity, new PhotoBottomDialog.OnSelectListener() {
            @Override
            public void onSelect(Dialog dialog, boolean isOk, final String type) {
                // The gallery needs no camera permission.
                if (type.equals("photo")) {
                    selectedType = type;
                    openGallery();
                    dismissDialog();
                    return;
                }
                // Any type other than "photo", including "camera", goes through this request, and
                // the dialog is dismissed once the request has been made.
                PermissionHelper.requestCameraPermission(activity, new EmptyPermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        super.onResult(isGranted);

                        if (isGranted) {
                            selectedType = type;
                            // A granted type other than "photo" or "camera" still sets
                            // selectedType but opens nothing.
                            if (type.equals("photo")) {
                                openGallery();
                            } else if (type.equals("camera")) {
                                openCamera();
                            }
                        } else {
                            // A denied permission is reported as a failure, with a message in
                            // place of a path.
                            listener.onSelectPictureComplete(false, "拍照失败 [没有相机权限]");
                        }
                    }
                });

                dismissDialog();
            }
        });
        dialog.show();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("拍照返回", "::" + requestCode + "::" + resultCode + "::" + selectedType);
        try {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // Cancelled results are ignored and the listener is not called.
                    if (resultCode == Activity.RESULT_OK) {
                        // The label passed here is the text for the crop screen's retake action.
                        startClip(Uri.fromFile(cameraImageFile), "2", "重拍");
                    }
                    break;
                case REQUEST_PICK:
                    if (resultCode == Activity.RESULT_OK) {
                        // A null URI from getData is dropped in startClip, and a null data intent
                        // throws here and is reported by the catch below.
                        startClip(data.getData(), "2", "重选");
                    }
                    break;
                case REQUEST_CLIP:
                    if (resultCode == Activity.RESULT_OK) {
                        // The cropped image path comes back in the "err_msg" extra.
                        String imagePath = data.getStringExtra("err_msg");
                        Log.d("返回参数", imagePath + "::" + data.getStringExtra("img_id"));
                        // Counts a success click under "btn_avatar" before notifying the listener.
                        UMengManager.getInstance().addClickSuccessNumber("btn_avatar");
                        listener.onSelectPictureComplete(true, imagePath);
                    } else if (resultCode == RESULT_RETRY) {
                        if (selectedType.equals("photo")) {
                            openGallery();
                        } else if (selectedType.equals("camera")) {
                            openCamera();
                        }
                    }
                    break;
            }
        } catch (final Exception e) {
            listener.onSelectPictureComplete(false, "未知错误");
        }
    }

    private void openGallery() {
        Log.d("dev", "*****************打开图库********************");
        Intent intent = new Intent(Intent
                .ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
    }

    private void openCamera() {
        Log.d("dev", "*****************打开相机********************");
        // A name built from the current milliseconds gives each shot a new file in the
        // "file_upload" directory.
        cameraImageFile = new File(AppDirs.getDir(AppContext.getApplication(), "file_upload"),
                String.format("%s.jpg", System.currentTimeMillis()));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri imageUri = FileProvider.getUriForFile(activity, AppContext.getApplication().getApplicationInfo().packageName + ".fileProvider", cameraImageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
        }
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void startClip(Uri uri, String type, String name) {
        // A null URI ends the flow without any callback.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, ClipImageActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.setData(uri);
        // The crop result comes back to onActivityResult under REQUEST_CLIP.
        activity.startActivityForResult(intent, REQUEST_CLIP);
    }
}
