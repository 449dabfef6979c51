/*
 * Sizes views from the screen width and builds upload thumbnails from image files. Each layout
 * method reads the screen width and works out a width and height with integer arithmetic. It
 * writes them into the view's own LayoutParams in place and returns that object, or returns null
 * when the view has none. createThumbnail reads the image's bounds and EXIF rotation, then copies,
 * rotates, or subsamples and scales the image to about MAX_SIZE wide, and saves it as JPEG through
 * rotateBitmap and saveBitmap, both of which recycle the bitmap they are given. Base64 helpers
 * convert between bitmaps and text.
 */
package cn.talrolor.lib.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import cn.talrolor.lib.util.digest.Md5Util;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.storage.AppDirs;
import cn.talrolor.lib.util.storage.AssetFileUtils;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.utils.DisplayUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Width in pixels above which createThumbnail shrinks an image; it is the width as shown after
     * EXIF rotation.
     */
    private static final int MAX_SIZE = 1080;

    /**
     * 设置横向铺满屏幕控件的宽高比例
     *
     * @param activity
     * @param view
     * @param widthSize
     * @param heightSize
     */
    public static ViewGroup.LayoutParams setLayoutWidthRatio(Activity activity, View view, int widthSize, int heightSize) {
        // 01 拿到屏幕宽
        DisplayMetrics dm = DevicesUtils.getDisplayMetrics(activity);
        int mScreenWidth = dm.widthPixels;
        // 02 拿到控件参数类
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // 03 设置宽高
        int height = 0;
        // A zero widthSize makes the view square instead of dividing by zero. Otherwise the height
        // keeps the widthSize:heightSize ratio: a 1080 px screen at 16:9 gives 1080*9/16 = 607
        // after integer division.
        if (widthSize == 0) {
            height = mScreenWidth;
        } else {
            height = (mScreenWidth * heightSize) / widthSize;
        }
        if (layoutParams != null) {
            layoutParams.width = mScreenWidth;
            layoutParams.height = height;
        }
        return layoutParams;

    }

    /**
     * 横向铺满屏幕控件，两边留有一定的边距
     *
     * @param activity
     * @param view
     * @param widthSize
     * @param heightSize
     * @param marginResources 资源文件的中的边距值，资源为dimen dp值
     */
    // TODO: 是否需要改成float计算
    public static ViewGroup.LayoutParams setLayoutWidthWithPadding(Activity activity, View view, int widthSize, int heightSize, @DimenRes int marginResources) {
        // 01 拿到屏幕宽
        DisplayMetrics dm = DevicesUtils.getDisplayMetrics(activity);
        // The margin resource becomes whole pixels through getDimensionPixelOffset, which drops
        // any fraction, and is taken off both sides of this width.
        int mScreenWidth = dm.widthPixels;
        // 02 拿到控件参数类
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // 03 设置宽高
        int width = 0; //控件的实际宽度
        int height = 0; //控件的实际高度
        // 04 得到左右边距的值
        int padding = activity.getResources().getDimensionPixelOffset(marginResources);
        //计算控件的宽度
        width = mScreenWidth - 2 * padding;
        //计算控件的高度
        if (widthSize == 0) {
            height = width;
        } else {
            // Example: a 1080 px screen with a 30 px margin gives width 1020, and 4:3 then gives
            // height 1020*3/4 = 765.
            height = (width * heightSize) / widthSize;
        }
        // 05传入布局属性
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        return layoutParams;
    }

    /***
     * 设置一个控件宽高相等，且宽度占用屏幕的一部分，另外一部分用于放置其他控件
     * @param activity
     * @param view
     * @param otherWidth 屏幕中，需要放置其他控件的像素宽度
     * @param divisor    控件高宽值都为屏幕剩余宽度的几分之一
     * @return
     */
    public static ViewGroup.LayoutParams setLayoutSquare(Activity activity, View view, int otherWidth, int divisor) {
        // 01 拿到屏幕宽
        DisplayMetrics dm = DevicesUtils.getDisplayMetrics(activity);
        // The side is the screen width left after otherWidth, split into divisor parts: (1080 -
        // 180) / 3 = 300 px. A divisor of 0 throws ArithmeticException.
        int mScreenWidth = dm.widthPixels;
        // 02 拿到控件参数类
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        //计算控件的直径
        int width = (mScreenWidth - otherWidth) / divisor;
        // 05传入布局属性
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = width;
        }
        return layoutParams;
    }

    /**
     * 铺满指定fragment父控件的宽高
     *
     * @param activity
     * @param fragment
     * @param view
     * @param shareValue 需要与父控件相匹配的value
     * @param ratio      宽高比
     */
    public static ViewGroup.LayoutParams setFragmentViewRatio(Activity activity, Fragment fragment, View view, int shareValue, float ratio) {
        // 01 拿到屏幕宽
        DisplayMetrics dm = DevicesUtils.getDisplayMetrics(activity);
        int mScreenWidth = dm.widthPixels;
        // 02 拿到控件参数类
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // 03 设置宽高
        int width = mScreenWidth / shareValue;
        // Width is the screen split into shareValue parts, and height is that width divided by the
        // width-to-height ratio, then truncated: 1080 / 2 = 540, and a ratio of 1.5 gives 360.
        int height = (int) (width / ratio);
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        return layoutParams;

    }

    /**
     * 铺满指定fragment父控件的宽，高度等于宽度
     *
     * @param activity
     * @param fragment
     * @param view
     * @param shareValue 需要与父控件相匹配的value
     */
    public static ViewGroup.LayoutParams setFragmentViewSquare(Activity activity, Fragment fragment, View view, int shareValue) {
        // 01 拿到屏幕宽
        DisplayMetrics dm = DevicesUtils.getDisplayMetrics(activity);
        int mScreenWidth = dm.widthPixels;
        // 02 拿到控件参数类
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // 03 设置宽高
        int width = mScreenWidth / shareValue;
        // Width is found as in setFragmentViewRatio and the height equals it, e.g. 1080 / 3 gives
        // 360 by 360.
        int height = width;
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        return layoutParams;
    }

    /**
     * 铺满指定fragment父控件的宽，但父控件与fragment的宽高存在一个边距
     *
     * @param activity
     * @param fragment
     * @param view
     * @param shareValue          需要与父控件相匹配的value
     * @param marginWithFragWidth 需要从屏幕宽度中减去的边距像素值
     * @param ratio               宽高比
     */
    public static ViewGroup.LayoutParams setFragmentViewWeighted(Activity activity, Fragment fragment, View view, int shareValue, int marginWithFragWidth, float ratio) {
        // 01 拿到屏幕宽
        DisplayMetrics dm = DevicesUtils.getDisplayMetrics(activity);
        int mScreenWidth = dm.widthPixels;
        // 02 拿到控件参数类
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // 03 设置宽高
        int width = (mScreenWidth - marginWithFragWidth) / shareValue;
        // The margin comes off the screen width before the split: (1080 - 40) / 2 = 520, and a
        // ratio of 1.3 gives height 400.
        int height = (int) (width / ratio);
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        return layoutParams;

    }

    /**
     * 宽高比为1
     *
     * @param activity
     * @param fragment
     * @param view
     * @param shareValue          需要与父控件相匹配的value
     * @param marginWithFragWidth 需要从屏幕宽度中减去的边距像素值
     */
    public static ViewGroup.LayoutParams setFragmentViewDefaultRatio(Activity activity, Fragment fragment, View view, int shareValue, int marginWithFragWidth) {
        // A ratio of 1 makes the height equal the width.
        return setFragmentViewWeighted(activity, fragment, view, shareValue, marginWithFragWidth, 1);
    }

    /**
     * 固定分列的图片显示
     *
     * @param activity
     * @param view
     * @param widthSize
     * @param heightSize
     * @param columnCount 分列个数
     */
    public static ViewGroup.LayoutParams setLayoutWidthByColumns(Activity activity, View view, int widthSize, int heightSize, int columnCount) {
        // 01 拿到屏幕宽
        DisplayMetrics dm = DevicesUtils.getDisplayMetrics(activity);
        int mScreenWidth = dm.widthPixels;
        // 15 dp of gap is reserved per column and taken off the screen before dividing. If 15 dp
        // is 45 px, a 1080 px screen with 3 columns gives (1080 - 135) / 3 = 315 px per cell.
        float padding = 15.0F;
        // 02 拿到控件参数类
        int controlleWidth = mScreenWidth - DisplayUtils.dpToPxWithContext(activity.getApplicationContext(), padding) * columnCount;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // 03 设置宽高
        int width = controlleWidth / columnCount;
        int height = 0;
        // A zero widthSize keeps the cell square; otherwise the height follows
        // widthSize:heightSize.
        if (widthSize == 0) {
            height = width;
        } else {
            height = (width * heightSize) / widthSize;
        }
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        return layoutParams;

    }

    /**
     * Writes fixed pixel sizes into the view's own LayoutParams and returns them, or returns null
     * and changes nothing when the view has none.
     */
    public static ViewGroup.LayoutParams setViewSize(View view, int width, int height) {
        // 02 拿到控件参数类
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        return layoutParams;
    }

    /**
     * 生成缩略图，并保存到file_upload目录中
     *
     * @param context    上下文
     * @param sourceFile 原始文件,如：/storage/emulated/0/DCIM/xxx.png,原始文件最好使用绝对路径
     */
    @Nullable
    public static File createThumbnail(Context context, @NonNull File sourceFile) {
        // A missing source returns null before the target directory is looked up.
        if (!sourceFile.exists()) {
            Logger.logWarn("文件不存在:" + sourceFile.getAbsolutePath());
            return null;
        }
        // 01 得到存储目标文件的目录
        File targetDir = AppDirs.getDir(context, "file_upload");
        // 02 确定目标文件
        File targetFile = new File(targetDir, Md5Util.md5(String.format("%s_thumb", sourceFile.getAbsolutePath())));
        // 03 不重复生成缩略图。如果压缩文件已经存在，直接返回
        if (targetFile.exists()) {
            // The target name is the MD5 of the source's absolute path plus "_thumb", so one
            // source path always maps to one file. A thumbnail already there is returned as is,
            // even if the source has changed since.
            Logger.logInfo("缩略文件已经存在, 不重新生成", targetFile.getAbsolutePath());
            return targetFile;
        }
        String sourcePath = sourceFile.getAbsolutePath();
        String targetPath = targetFile.getAbsolutePath();
        // 04 读取原始文件需要旋转的角度
        int rotateDegree = readExifRotation(sourcePath);
        // 05 图片需要旋转90度或270度时，宽高对调
        int widthSize;
        int heightSize;
        int[] imageSize = getImageSize(sourcePath);
        // After a 90 or 270 degree turn the stored height becomes the shown width, so widthSize
        // and heightSize describe the image as displayed, and MAX_SIZE is checked against that
        // width.
        if (rotateDegree == 90 || rotateDegree == 270) {
            widthSize = imageSize[1];
            heightSize = imageSize[0];
        } else {
            widthSize = imageSize[0];
            heightSize = imageSize[1];
        }
        /** 06
         * 是否需要压缩
         * 如果宽不大于最大像素且无需旋转，将用户的图片直接拷贝到目标位置
         */
        if (widthSize <= MAX_SIZE) {
            if (rotateDegree == 0) {
                // An unrotated image no wider than MAX_SIZE is copied byte for byte, so it keeps
                // its original format and quality and is not re-encoded.
                AssetFileUtils.copyFile(sourcePath, targetPath);//拷贝文件
                Logger.logInfo("图片源文件符合预期，拷贝源文件到目标文件", targetPath);
                return targetFile;
            } else {
                // A rotated small image is decoded at full size, turned with scale 0 (no resizing)
                // and saved as JPEG at quality 85.
                Bitmap sourceBitmap = BitmapFactory.decodeFile(sourcePath);
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    Bitmap rotateBitmap = rotateBitmap(rotateDegree, sourceBitmap, 0);
                    if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
                        saveBitmap(targetPath, rotateBitmap);
                        Logger.logInfo("图片宽高符合预期，只旋转图片", targetPath);
                        return targetFile;
                    }
                }
            }
            // Reached when decoding or rotating gave no bitmap.
            return null;
        } else {
            Bitmap sourceBitmap;
            // 07 宽大于最大像素
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            int be;
            // inSampleSize is the integer ratio of shown width to MAX_SIZE, and the decoder rounds
            // it down to a power of two. A 4000 px image gives 3, decoded at 2, so 2000 px; a 2200
            // px image gives 2, so 1100 px.
            be = widthSize / MAX_SIZE;
            options.inSampleSize = be;
            // 按采样率初步缩小图片
            sourceBitmap = BitmapFactory.decodeFile(sourcePath, options);
            if (sourceBitmap == null) {
                return null;
            }
            int n_width;
            int n_height;
            // The decoded sizes are swapped the same way, so n_width is the width after rotation.
            if (rotateDegree == 90 || rotateDegree == 270) {
                n_width = sourceBitmap.getHeight();
                n_height = sourceBitmap.getWidth();
            } else {
                n_width = sourceBitmap.getWidth();
                n_height = sourceBitmap.getHeight();
            }
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                Logger.logInfo(String.format("第一次压缩图片，原宽：%s，原高：%s", widthSize, heightSize), sourcePath);
                Logger.logInfo(String.format("第一次压缩图片，现宽：%s，现高：%s", n_width, n_height), sourcePath);
                // 08 为了保证图片质量，当前宽度小于MAX_SIZE的1.2倍时候，不再重新缩放
                // 但是需要根据角度进行旋转
                if (n_width < MAX_SIZE * 1.2) {
                    Logger.logInfo("缩放后图片在最大宽度的1.2倍以内，不执行再次缩放", targetPath);
                    if (rotateDegree == 0) {
                        saveBitmap(targetPath, sourceBitmap);
                        return targetFile;
                    } else {
                        Bitmap rotateBitmap = rotateBitmap(rotateDegree, sourceBitmap, 0);
                        if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
                            saveBitmap(targetPath, rotateBitmap);
                            return targetFile;
                        }
                    }
                } else {
                    // 缩放图片,如果需要旋转，则一起执行
                    Bitmap rotateBitmap = rotateBitmap(rotateDegree, sourceBitmap, MAX_SIZE / (float) n_width);
                    if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
                        saveBitmap(targetPath, rotateBitmap);
                        return targetFile;
                    }
                }
            }
            // Reached when the rotate or scale step gave no bitmap.
            return null;
        }
    }

    /**
     * Reads only the header through inJustDecodeBounds, so no pixels are allocated and decodeFile
     * returns null. res[0] is the width and res[1] the height as stored, before any EXIF rotation.
     */
    public static int[] getImageSize(String imagePath) {
        int[] res = new int[2];
        // 设置为true表示只解析边界，该操作返回空
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // Android sets outWidth and outHeight to -1 when the file can't be decoded, so callers get
        // -1 sizes rather than an exception.
        res[0] = options.outWidth;
        res[1] = options.outHeight;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return res;
    }

    /**
     * 获取图片文件需要旋转的角度
     *
     * @param imagePath 图片的绝对路径
     * @return 旋转角度：0、90、180或270
     */
    private static int readExifRotation(String imagePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotation tags map to angles. Normal, mirrored or missing tags
            // and a read failure all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;

    }

    /**
     * 旋转并缩放图片，原图在生成新图后被回收
     *
     * @param rotateDegree 旋转角度
     * @param bitmap       原图
     * @param scale        缩放比例，仅在0到1之间时生效
     * @return 处理后的图片
     */
    private static Bitmap rotateBitmap(int rotateDegree, @NonNull Bitmap bitmap, float scale) {
        // Scale is used only when it is strictly between 0 and 1, so passing 0 rotates without
        // resizing and the image is never enlarged.
        Matrix matrix = new Matrix();
        // 是否需要缩放
        if (scale > 0 && scale < 1) {
            matrix.postScale(scale, scale);// 缩放图片
        }
        if (rotateDegree > 0) {
            matrix.postRotate(rotateDegree);// 旋转图片
        }
        // With filter true, pixels are interpolated while the image is scaled and turned.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);// 重新调整位图
        // createBitmap can return the same bitmap when nothing changes, so the source is recycled
        // only when a new bitmap was made. Callers must not use the source afterwards.
        if (resultBitmap != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        Logger.logInfo(String.format("旋转%s度图片", rotateDegree));
        return resultBitmap;
    }

    /**
     * Saves as JPEG at quality 85 and, like saveBitmapJpeg, recycles the bitmap.
     */
    public static File saveBitmap(String path, Bitmap bit) {
        return saveBitmapJpeg(path, bit, 85);
    }

    /**
     * 保存为JPEG文件
     *
     * @param path
     * @param bit
     * @return
     */
    public static File saveBitmapJpeg(String path, Bitmap bit, int quality) {
        File compressFile = new File(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(compressFile);
            // The data is written as JPEG whatever the file name says, and createThumbnail's MD5
            // names carry no extension.
            bit.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();


                }

            }

        }
        // The length is read after the stream is closed, so the logged size is the final one.
        long size = compressFile.length();
        Logger.logInfo("压缩图片完成:", "warning:" + bit.getWidth(), "h:" + bit.getHeight(), "size:" + AssetFileUtils.formatSize(size) + "kb");
        // The bitmap is recycled once saved, so callers must not draw or reuse it after this call.
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
        }
        // The File is returned whether or not the write succeeded.
        return compressFile;
    }

    /**
     * base转化成图片
     *
     * @param base64Data
     */
    public static Bitmap decodeBase64Image(String base64Data) {
        Bitmap bitmap = null;
        try {
            // Expects a data URI such as "data:image/png;base64,..." and decodes only the part
            // after the first comma. Text with no comma, a null string or bad Base64 is caught
            // here and gives null.
            byte[] bytes = Base64.decode(base64Data.split(",")[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 图片转字符串
     *
     * @param bm
     * @return
     */
    public static String encodeBitmapToBase64(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect, and transparency is kept.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Base64.DEFAULT adds line breaks and no "data:" header, so this text can't go straight
        // into decodeBase64Image, which needs a comma-separated prefix.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 得到宽高比
     *
     * @param width
     * @param height
     * @return
     */
    public static float getRatio(int width, int height) {
        // A zero side gives 1 rather than dividing by zero or returning 0. Otherwise 1920 by 1080
        // gives about 1.78.
        if (height == 0 || width == 0) {
            return 1;
        } else {
            return width / (float) height;
        }
    }
}
