/*
 * Moves data between the APK's assets, local files and strings, decoding and encoding text as
 * UTF-8. The public methods share two private loops, readFully and writeStream, that copy in 8 KB
 * chunks, and a close helper that swallows close errors. Most methods catch IOException, log a
 * warning under the FILE module, and return null or nothing; readFile instead lets the exception
 * propagate.
 */
package cn.talrolor.lib.util.storage;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

/**
 * assets 与本地文件的读写工具
 */
public class AssetFileUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 读取 assets 下的文本文件，读取失败返回 null
     */
    public static String readAssetFile(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return new String(readFully(in), UTF_8);
        } catch (IOException e) {
            Logger.logWarn(LogModule.FILE, e, "Read asset fail, path: [%s]", path);
            return null;
        } finally {
            // Runs on both paths, including when open itself failed and in is still null.
            close(in);
        }
    }

    /**
     * 把 assets 下的目录（或文件）递归复制到 dstDir 下，保持相对路径
     */
    public static void copyAssetToFile(Context context, String assetDir, File dstDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] children = assets.list(assetDir);
            // An empty listing marks a plain file, so its bytes go straight to dstDir. A missing
            // path also lists empty; open then throws, and the exception lands in the catch.
            if (children == null || children.length == 0) {
                InputStream in = assets.open(assetDir);
                try {
                    writeStream(in, dstDir);
                } finally {
                    close(in);
                }
                return;
            }
            for (String child : children) {
                // Each recursive call catches its own IOException, so a failed child is logged and
                // its siblings are still copied.
                copyAssetToFile(context, assetDir + "/" + child, new File(dstDir, child));
            }
        } catch (IOException e) {
            Logger.logWarn(LogModule.FILE, e, "Copy asset fail, path: [%s]", assetDir);
        }
    }

    /**
     * Unlike the other helpers, this method lets failures reach the caller as IOException.
     */
    public static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new String(readFully(in), UTF_8);
        } finally {
            close(in);
        }
    }

    /**
     * 写文本文件，父目录不存在时创建
     */
    public static void writeFile(File file, String content) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // FileOutputStream truncates an existing file, and null content leaves it empty.
            out.write(content == null ? new byte[0] : content.getBytes(UTF_8));
        } catch (IOException e) {
            Logger.logWarn(LogModule.FILE, e, "Write file fail, path: [%s]", file);
        } finally {
            close(out);
        }
    }

    public static boolean exists(String path) {
        // A null path counts as absent.
        return path != null && new File(path).exists();
    }

    public static void copyFile(String src, String dst) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            // Creates any missing parent folders of dst and overwrites an existing file there.
            writeStream(in, new File(dst));
        } catch (IOException e) {
            Logger.logWarn(LogModule.FILE, e, "Copy file fail, from: [%s] to: [%s]", src, dst);
        } finally {
            close(in);
        }
    }

    /**
     * 字节数换算成 KB，保留两位小数
     */
    public static String formatSize(long size) {
        // Locale.US fixes the decimal point as a dot; for example, 1536 bytes gives "1.50".
        return String.format(Locale.US, "%.2f", size / 1024.0);
    }

    private static void writeStream(InputStream in, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Only out is closed here; the caller owns in and closes it.
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            close(out);
        }
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * Errors from close are ignored so they never replace the result or exception of the read or
     * write.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
