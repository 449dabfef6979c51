package cn.talrolor.extension.router;

public class RouterUrlBuilder {


    public static String buildAppUrl(String path) {
        return String.format("%s://%s%s", RouterConstants.nativeScheme, RouterConstants.appHost, path);
    }


}
