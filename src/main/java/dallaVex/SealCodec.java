package dallaVex;

import android.util.Base64;

/**
 * 授权请求的传输编码：DJContentView.httpLoginCanForword 用它编码表单字段 encdata，
 * 并解码服务器的应答。按调用处的变量名 ndBase64 写作标准 Base64。
 */
public class SealCodec {

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
