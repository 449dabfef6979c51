package cn.talrolor.extension.router;

/**
 * Every path starts with "/", so it can be appended straight after the host.
 */
public class RouterPaths {

    public static final String mainPath = "/main";

    public static final String webviewPath = "/webview";

    public static final String qrcodeScanPath = "/qrcode/scan";

    public static final String pdfReaderPath = "/pdf/reader";

    public static final String imageLoaderTestPath = "/test/imageloader";


    public static final String unknownPath = "/unknown";

    public static void main(String[] args) {}

}
