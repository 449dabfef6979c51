/*
 * Reads config_env.json from the app's assets, parses it into EnvAssetConfig, and throws
 * IllegalArgumentException when no text is read, the text cannot be parsed or isValid fails. It
 * also keeps a debug flag as a boolean preference that reads false until set.
 */
package cn.talrolor.lib.util.utils;

import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.storage.AssetFileUtils;
import cn.talrolor.lib.util.storage.PrefsEditor;
import cn.talrolor.lib.util.text2.StringUtils;

public class EnvConfigLoader {
    /**
     * Not final, so the file name can be reassigned at runtime and the next load reads the new
     * name.
     */
    private static String CONFIG_FILE_NAME = "config_env.json";
    private static final String DEBUG_STATUS_KEY = "key_debug_status";

    /**
     * 从assets读取环境配置
     *
     * @return 环境配置，文件缺失或配置无效时抛出异常
     */
    public static EnvAssetConfig loadEnvConfig() {
        String json = AssetFileUtils.readAssetFile(AppContext.getApplication(), CONFIG_FILE_NAME);
        EnvAssetConfig config = null;
        if (StringUtils.isNotEmpty(json)) {
            config = JsonUtils.parseObject(json, EnvAssetConfig.class);
        }
        // Covers both empty input and parse failure, since JsonUtils.parseObject returns null for
        // either.
        if (config == null || !config.isValid()) {
            throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]", CONFIG_FILE_NAME));
        }
        return config;
    }


    public static void setDebugStatus(boolean status) {
        PrefsEditor editor = PrefsEditor.create(AppContext.getApplication());
        editor.putAndCommit(DEBUG_STATUS_KEY, status);
    }

    public static boolean isDebugStatus() {
        PrefsEditor editor = PrefsEditor.create(AppContext.getApplication());
        return editor.getBoolean(DEBUG_STATUS_KEY, false);
    }

}
