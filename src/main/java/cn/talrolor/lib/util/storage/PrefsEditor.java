/*
 * Wraps one private preferences file, "app_prefs", which every instance opens. Reads pass straight
 * through with a default. Both write methods share put, which picks the typed setter from the
 * value's runtime class before either committing synchronously or applying in the background.
 */
package cn.talrolor.lib.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的读写封装，所有模块共用一个文件
 */
public class PrefsEditor {

    private static final String PREFS_NAME = "app_prefs";

    private final SharedPreferences prefs;

    private PrefsEditor(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PrefsEditor create(Context context) {
        // Each call returns a new wrapper over the same file.
        return new PrefsEditor(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /**
     * 同步写入
     */
    public boolean putAndCommit(String key, Object value) {
        // commit blocks until the data is written and returns whether the write succeeded.
        return put(key, value).commit();
    }

    /**
     * 异步写入
     */
    public void putAndApply(String key, Object value) {
        put(key, value).apply();
    }

    private SharedPreferences.Editor put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null value removes the key instead of storing anything.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, including Double and String, is stored as its toString text. So 2.5d
            // has to be read back with getString, as "2.5".
            editor.putString(key, value.toString());
        }
        return editor;
    }
}
