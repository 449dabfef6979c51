/*
 * Stand-in for WMRouter's Router (not served here), service part: finds every class annotated with
 * @RouterService on the class path the app was loaded from (no hand-kept list), and hands out
 * implementations of an interface, all of them or the one under a key. URI part: init with the
 * root handler, then startUri routes each request through it (common.DefaultRootUriHandler).
 */
package com.sankuai.waimai.router;

import com.sankuai.waimai.router.annotation.RouterService;
import com.sankuai.waimai.router.common.DefaultRootUriHandler;
import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.core.UriRequest;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Router {

    private static final byte[] ANNOTATION = "Lcom/sankuai/waimai/router/annotation/RouterService;"
            .getBytes(StandardCharsets.US_ASCII);

    private static List<Class<?>> serviceClasses;
    private static final Map<Class<?>, Object> singletons = new HashMap<>();
    private static DefaultRootUriHandler rootHandler;

    public static void init(DefaultRootUriHandler handler) {
        rootHandler = handler;
    }

    /**
     * 在主线程调用；init 之前调用属于路由错误，交给 Debugger
     */
    public static void startUri(UriRequest request) {
        if (rootHandler == null) {
            Debugger.fatal(new IllegalStateException("Router.init has not been called"));
            return;
        }
        rootHandler.startUri(request);
    }

    /**
     * 所有实现 clazz 的服务类，按查找顺序
     */
    @SuppressWarnings("unchecked")
    public static <I> List<Class<? extends I>> getAllServiceClasses(Class<I> clazz) {
        List<Class<? extends I>> result = new ArrayList<>();
        for (Class<?> serviceClass : getServiceClasses()) {
            RouterService service = serviceClass.getAnnotation(RouterService.class);
            for (Class<?> type : service.interfaces()) {
                if (type == clazz) {
                    result.add((Class<? extends I>) serviceClass);
                }
            }
        }
        return result;
    }

    /**
     * 每个实现各一个实例（singleton 的服务复用同一个）
     */
    public static <I, T extends I> List<T> getAllServices(Class<I> clazz) {
        List<T> result = new ArrayList<>();
        for (Class<? extends I> serviceClass : getAllServiceClasses(clazz)) {
            T service = create(serviceClass);
            if (service != null) {
                result.add(service);
            }
        }
        return result;
    }

    /**
     * key 对应的实现，没有时返回 null
     */
    public static <I, T extends I> T getService(Class<I> clazz, String key) {
        for (Class<? extends I> serviceClass : getAllServiceClasses(clazz)) {
            for (String k : serviceClass.getAnnotation(RouterService.class).key()) {
                if (k.equals(key)) {
                    return create(serviceClass);
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T create(Class<?> serviceClass) {
        boolean singleton = serviceClass.getAnnotation(RouterService.class).singleton();
        Object instance = singleton ? singletons.get(serviceClass) : null;
        if (instance == null) {
            try {
                instance = serviceClass.newInstance();
            } catch (Exception e) {
                // A failed construction throws here, unlike WMRouter, which reports it through
                // Debugger.fatal and yields no instance.
                throw new RuntimeException("Cannot create service " + serviceClass.getName(), e);
            }
            if (singleton) {
                singletons.put(serviceClass, instance);
            }
        }
        return (T) instance;
    }

    private static synchronized List<Class<?>> getServiceClasses() {
        if (serviceClasses == null) {
            serviceClasses = new ArrayList<>();
            ClassLoader loader = Router.class.getClassLoader();
            URL self = loader.getResource(Router.class.getName().replace('.', '/') + ".class");
            // Only a class directory is scanned, so when Router is loaded from a jar or dex no
            // services are found; the root is the path less the class name and ".class", 32 + 6 =
            // 38 characters.
            if (self != null && "file".equals(self.getProtocol())) {
                String path = self.getPath();
                File root = new File(path.substring(0, path.length() - (Router.class.getName().length() + 6)));
                scan(root, root, loader);
            }
        }
        return serviceClasses;
    }

    private static void scan(File root, File dir, ClassLoader loader) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(root, file, loader);
            } else if (file.getName().endsWith(".class") && isAnnotated(file)) {
                String name = root.toURI().relativize(file.toURI()).getPath();
                name = name.substring(0, name.length() - 6).replace('/', '.');
                try {
                    Class<?> clazz = Class.forName(name, false, loader);
                    if (clazz.isAnnotationPresent(RouterService.class)) {
                        serviceClasses.add(clazz);
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    // 不是可加载的服务类，跳过
                }
            }
        }
    }

    private static boolean isAnnotated(File classFile) {
        try {
            byte[] bytes = Files.readAllBytes(classFile.toPath());
            outer:
            for (int i = 0; i <= bytes.length - ANNOTATION.length; i++) {
                for (int j = 0; j < ANNOTATION.length; j++) {
                    if (bytes[i + j] != ANNOTATION[j]) {
                        continue outer;
                    }
                }
                return true;
            }
        } catch (IOException ignored) {
        }
        return false;
    }
}
