/*
 * Computes MD5 digests of a string, a byte array or a file's contents, and returns each one as
 * lowercase hexadecimal text through the shared toHexString helper. The string and byte-array
 * forms hash their input in a single update call. The file form streams the file through a
 * DigestInputStream. Any exception is printed and turns into a null result instead of being
 * thrown.
 */
package cn.talrolor.lib.util.digest;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.talrolor.lib.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * <pre>
 *     desc   : MD5摘要相关方法
 * </pre>
 */
public class Md5Util {

    /**
     * 文本生成MD5
     *
     * @param text 待处理的字符串
     * @return MD5
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // The bytes come from the platform default charset, so the same non-ASCII text gives
            // the same hash only where that charset matches. A null text throws here, and the
            // catch turns that into null.
            digest.update(text.getBytes());
            byte[] result = digest.digest();
            return toHexString(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 处理后的数据生成MD5
     *
     * @param bytes 待处理的数据
     * @return MD5
     */
    public static String md5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bytes);
            byte[] result = digest.digest();
            return toHexString(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes each byte as two lowercase hex digits, so a 16-byte MD5 becomes 32 characters.
     */
    private static String toHexString(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 255 reads the signed byte as a value from 0 to 255, so byte -1 becomes
            // 255 and then "ff".
            String shaHex = Integer.toHexString(bytes[i] & 255);

            // Values below 16 give only one digit, so a leading zero is added: 10 becomes "a" and
            // is written as "0a".
            for (int l = shaHex.length(); l < 2; ++l) {
                hexString.append("0");
            }

            hexString.append(shaHex);
        }

        return hexString.toString();
    }

    /**
     * 文件生成MD5
     *
     * @param path 文件路径
     * @return MD5，文件不合法或读取失败时返回null
     */
    public static String fileMd5(@NonNull String path) {
        // An empty path or a missing file is logged and returns null before any stream is opened.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            Logger.logWarn("文件不合法", path);
            return null;
        }
        DigestInputStream digestInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            //把文件封装成一个流
            fileInputStream = new FileInputStream(path);
            digestInputStream = new DigestInputStream(fileInputStream, md5);
            byte[] buffer = new byte[256 * 1024];
            // Each read also feeds the bytes into the digest. The loop stops when read returns -1
            // at end of file, so the file is hashed in 256 KiB chunks without holding all of it in
            // memory.
            while (true) {
                //对流循环读取
                if (!(digestInputStream.read(buffer) > 0)) break;
            }
            md5 = digestInputStream.getMessageDigest();
            return toHexString(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (digestInputStream != null) {
                try {
                    digestInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when an exception was caught above.
        return null;
    }
}
