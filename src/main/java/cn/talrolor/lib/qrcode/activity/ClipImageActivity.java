/*
 * Lets the user crop an image and upload the result. The launching intent supplies the image URI
 * as its data, plus the "type" and "name" extras, and onResume loads that image into the crop
 * layout. Confirm crops the bitmap and writes it as a JPEG into the cache directory. It then posts
 * that file to the upload endpoint, and the response callback sets RESULT_OK with "err_msg", and
 * on success "img_id", before closing. Cancel instead returns CANCEL_RESULT_CODE with an empty
 * intent.
 */
package cn.talrolor.lib.qrcode.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.RequestType;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.http.request.SimpleCallback;
import cn.talrolor.lib.qrcode.R;
import cn.talrolor.lib.qrcode.view.ClipViewLayout;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.x.ToastUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ClipImageActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ClipImageActivity";
    private ClipViewLayout clipViewLayout;
    private TextView cancelButton, confirmButton;
    private static final int CANCEL_RESULT_CODE = 0x37;// 取消裁剪时的结果码
    /**
     * Replaced in onCreate by the "type" extra, so it is null when the caller sends none; it is
     * only read through "1".equals, which accepts null.
     */
    private String type = "2";
    /**
     * Comes from the "name" extra and becomes the cancel button's text.
     */
    private String title;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesUtils.setTranslucentStatusBar(this);
        setContentView(R.layout.activity_clip_image);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        title = intent.getStringExtra("name");
        initView();
    }

    public void initView() {
        clipViewLayout = findViewById(R.id.clipViewLayout1);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.bt_ok);
        cancelButton.setText(title);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whatever the type, the layout is shown and loaded from the intent data; since this runs
        // on every resume, the image is set again each time the activity returns to the
        // foreground.
        if ("1".equals(type)) {
            clipViewLayout.setVisibility(View.VISIBLE);
            clipViewLayout.setImageSrc(getIntent().getData());
        } else {
            clipViewLayout.setVisibility(View.VISIBLE);
            clipViewLayout.setImageSrc(getIntent().getData());
        }
    }

    @Override
    public void onClick(View v) {
        // A tap that comes too soon after the previous one is dropped, so a double tap on confirm
        // does not start two uploads.
        if (!ToastUtils.isClickIntervalPassed()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_cancel) { //取消
            setResult(CANCEL_RESULT_CODE, new Intent());
            this.finish();
        } else if (id == R.id.bt_ok) { //确定
            saveClippedImage();
        }
    }

    /**
     * 保存裁剪之后的图片
     */
    private void saveClippedImage() {
        try {
            // On a null crop nothing is saved or uploaded and the activity stays open.
            Bitmap zoomedCropBitmap = clipViewLayout.clip();
            if (null == zoomedCropBitmap) {
                Log.e("android", "zoomedCropBitmap == null");
                return;
            }

            // The millisecond timestamp gives each crop its own file name inside the app cache
            // directory.
            Uri mSaveUri = Uri.fromFile(new File(
                    getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
            if (null == mSaveUri) {
                return;
            }

            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(mSaveUri);
                if (null != outputStream) {
                    // JPEG quality 60 on the 0 to 100 scale.
                    zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
                }
            } catch (IOException ex) {
                Log.e("android", "Cannot open file: " + mSaveUri, ex);
            } finally {
                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 图片本地地址
            String localPath = mSaveUri.getPath();
            // Runs after the finally block has closed the stream, so the upload reads a fully
            // written file; the path is the plain file-system path taken from the file URI.
            uploadImage(localPath);
        } catch (Exception e) {
            // 保存或上传过程中的异常直接忽略
        }
    }

    /**
     * 上传图片
     *
     * @param imagePath 图片本地路径
     */
    private void uploadImage(String imagePath) {
        // Multipart POST: the file goes in the part named "file" as image/jpeg with the user id
        // beside it, and the callback runs on the main thread, so setResult and finish below are
        // called on the UI thread.
        String url = DomainManager.getApiUrl("/cuser/uploadFile");
        new Request.RequestBuilder().url(url)
                .requestType(RequestType.UploadFile)
                .method(HttpMethod.HttpPost)
                .addParam("file", imagePath)
                .addParam("userId", AuthStore.getUserId())
                .file(new File(imagePath))
                .fileParamName("file")
                .mediaType("image/jpeg")
                .callbackOnMainThread(true)
                .callback(new SimpleCallback() {
                    @Override
                    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        try {
                            Intent data = new Intent();
                            // Kept as the message when the body does not parse to an object.
                            String errMsg = "上传失败";
                            Log.d("上传图片返回", response.getBody());
                            JSONObject jsonObject = JSON.parseObject(response.getBody());
                            if (jsonObject != null) {
                                errMsg = jsonObject.getString("message");
                                // Only this exact server message counts as success; "" + imgId
                                // turns a missing data field into the text "null".
                                if (errMsg != null && errMsg.equals("上传成功")) {
                                    String imgId = jsonObject.getString("data");
                                    data.putExtra("img_id", "" + imgId);
                                }
                            }
                            // errMsg is null here when the object has no "message" field.
                            data.putExtra("err_msg", errMsg);
                            // RESULT_OK is returned on failure too, so the caller tells the cases
                            // apart by the presence of "img_id" and reads "err_msg".
                            setResult(RESULT_OK, data);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .execute();
    }

}
