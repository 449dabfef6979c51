/*
 * Callback with a single no-argument completion hook, stored by VersionChecker.init.
 */
package cn.talrolor.lib.version.check;

public interface VersionListener {
    void onComplete();
}
