package dallaVex;

import android.util.Base64;

/**
 * 签章数据的 Base64 编解码：签名摘要上传、服务器返回的签名值、单据文件导出。
 */
public class SealBase64 {

    /**
     * 标准 Base64 编码，不换行。
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 解码 Base64 文本的字节（允许其中有换行）。
     */
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
