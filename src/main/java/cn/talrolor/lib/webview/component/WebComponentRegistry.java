/*
 * Holds process-wide web view configuration in static fields: the WebSetting and WebViewHelper
 * stored by init, an optional navigation bar factory, and registries of interceptor classes,
 * controller listener classes, JS interface classes keyed by function name, URL overrider
 * instances, and names. Each add method appends to its collection. Each getter returns that same
 * mutable collection, so callers see later additions and can change it themselves. Helper and
 * config stay null until init runs.
 */
package cn.talrolor.lib.webview.component;

import cn.talrolor.lib.webview.component.controller.ControllerListener;
import cn.talrolor.lib.webview.component.intercept.UriInterceptor;
import cn.talrolor.lib.webview.component.jsinterface.JsInterface;
import cn.talrolor.lib.webview.component.model.WebSetting;
import cn.talrolor.lib.webview.component.urlcheck.UrlOverrider;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBarFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebComponentRegistry {
    private static WebViewHelper helper;
    private static WebSetting config;
    /**
     * The element type is Class<?>, but addComponentPlugin only accepts UriInterceptor subclasses;
     * the lists keep registration order and duplicates.
     */
    private static final List<Class<?>> componentPlugins = new ArrayList<>();
    private static final List<Class<?>> webViewPlugins = new ArrayList<>();
    /**
     * Keyed by function name; registering the same name again replaces the earlier class.
     */
    private static final Map<String, Class<?>> jsInterfaces = new HashMap<>();
    /**
     * Holds instances rather than classes, unlike the other plugin registries.
     */
    private static final List<UrlOverrider> actionPlugins = new ArrayList<>();
    private static final List<String> names = new ArrayList<>();
    private static NavigationBarFactory navigationProvider;

    public static void init(WebSetting settings, WebViewHelper webHelper) {
        config = settings;
        helper = webHelper;
    }

    public static WebViewHelper getHelper() {
        return helper;
    }

    public static WebSetting getConfig() {
        return config;
    }

    public static NavigationBarFactory getNavigationProvider() {
        return navigationProvider;
    }

    public static void setNavigationProvider(NavigationBarFactory navigationBarProvider) {
        navigationProvider = navigationBarProvider;
    }

    /**
     * The bound lets only UriInterceptor subclasses in; the same pattern in the next two add
     * methods restricts entries to ControllerListener and JsInterface subclasses.
     */
    public static <T extends UriInterceptor> void addComponentPlugin(Class<T> componentCls) {
        componentPlugins.add(componentCls);
    }

    public static List<Class<?>> getComponentPlugins() {
        return componentPlugins;
    }

    public static <T extends ControllerListener> void addWebViewPlugin(Class<T> pluginCls) {
        webViewPlugins.add(pluginCls);
    }

    public static List<Class<?>> getWebViewPlugins() {
        return webViewPlugins;
    }

    public static <T extends JsInterface> void addJsInterface(String functionName, Class<T> jsFace) {
        jsInterfaces.put(functionName, jsFace);
    }

    public static Map<String, Class<?>> getJsInterfaces() {
        return jsInterfaces;
    }

    public static void addActionPlugin(UrlOverrider actionPlugin) {
        actionPlugins.add(actionPlugin);
    }

    public static List<UrlOverrider> getActionPlugins() {
        return actionPlugins;
    }

    public static List<String> getNames() {
        return names;
    }

    public static void addName(String name) {
        names.add(name);
    }
}
