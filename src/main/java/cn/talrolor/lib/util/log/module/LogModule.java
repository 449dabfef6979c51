/*
 * Tags log lines by feature area, each with a numeric value and a text description. All constants
 * are put into a lookup map by value when the enum class loads, so fromValue can map a stored
 * number back to its constant.
 */
package cn.talrolor.lib.util.log.module;

import java.util.HashMap;
import java.util.Map;

public enum LogModule {

    ALL(0, "all"),
    APPLICATION(1, "application"),
    NETWORK(2, "network"),
    IMAGELOADER(3, "imageloader"),
    UPLOAD(4, "upload"),
    VERIFY_PERSONAL(5, "verify personal"),
    ROUTER(6, "router"),
    DEX(7, "dex"),
    NODE_CONTAINER(8, "node container"),
    MVP(10, "mvp"),
    WEBVIEW_TBS(11, "webview tbs"),
    WEBVIEW(12, "webview"),
    VERIFY_COMPANY(13, "verify company"),
    PUSH(14, "push"),
    CONTACTS(15, "contacts"),
    AUTH(16, "auth"),
    WECHAT(17, "wechat"),
    FILE(18, "file"),
    CONFIG(19, "config"),
    VERIFY(20, "verify"),
    WECHAT_PAY(21, "wechat pay"),
    QRCODE_SCAN(22, "qrcode scan"),
    PAY(23, "pay"),
    SECURITY(24, "security"),
    RECYCLERVIEW(25, "recyclerView"),
    PDF(26, "pdf"),
    DOWNLOADER(27, "downloader"),
    TRANSACTION(28, "transaction"),
    VERSION(29, "version"),
    PERMISSION(30, "permission"),
    RESOURCE(31, "permission"),
    APP(32, "app"),
    SPLASH(33, "splash"),
    BUGLY(34, "bugly"),
    SAFELY_CONTROL(35, "SafelyControl"),
    CRASH(36, "crash"),
    PIN(37, "pin"),
    BACK_LETTER(38, "backletter"),
    PHOTO(39, "photo"),
    ENV(40, "env"),
    COMMON(41, "common"),
    LOG(42, "log"),
    HOME(43, "home"),
    NOUN(44, "noun"),
    UMENG(45, "umeng"),
    UNKNOWN(-1, "unknown");

    private static final Map<Integer, LogModule> ENUM_MAP = new HashMap<>();

    static {
        registerEnum(LogModule.values());
    }

    private int value;
    private String desc;

    LogModule(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns null, not UNKNOWN, for a number no constant holds, such as 9.
     */
    public static LogModule fromValue(int value) {
        return ENUM_MAP.get(value);
    }

    /**
     * Values must be distinct: a second constant with the same value makes put return the first
     * one. The exception then fails the enum's static initialization, so any code that touches
     * LogModule fails. A null array is ignored.
     */
    protected static void registerEnum(LogModule[] enums) {
        LogModule previous;
        if (enums == null) {
            return;
        }
        for (LogModule module : enums) {
            int enumValue = module.getValue();
            previous = ENUM_MAP.put(enumValue, module);
            if (previous != null) {
                throw new RuntimeException("重复的value:" + previous.name());
            }
        }
    }

}
