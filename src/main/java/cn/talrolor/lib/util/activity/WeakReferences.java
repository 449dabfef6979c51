/*
 * Unwraps a weak reference; a null reference or a cleared referent both give null.
 */
package cn.talrolor.lib.util.activity;

import java.lang.ref.WeakReference;

public class WeakReferences {

    public static <T> T getReferent(WeakReference<T> reference) {
        if (reference != null) {
            return reference.get();
        }
        return null;
    }
}
