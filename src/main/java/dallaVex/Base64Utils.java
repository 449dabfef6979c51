package dallaVex;

import android.util.Base64;

/**
 * Base64 编码工具：DJContentView 把导出的 PNG 图片转成文本时使用。
 */
public class Base64Utils {

    /**
     * 标准 Base64 编码，不换行。
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
