/*
 * Resolves a named folder under the app's internal files directory, creating it and any parents
 * when absent, and returns it.
 */
package cn.talrolor.lib.util.storage;

import android.content.Context;

import java.io.File;

/**
 * 应用私有目录：files/&lt;name&gt;，不存在时创建
 */
public class AppDirs {

    public static File getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
