/*
 * Scheme and host that RouterNode registers its root handler with and that RouterUrlBuilder puts
 * into every app URL.
 */
package cn.talrolor.extension.router;

public class RouterConstants {

    public static final String nativeScheme = "native";

    public static final String appHost = "app";

}
