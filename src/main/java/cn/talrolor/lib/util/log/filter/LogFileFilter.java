/*
 * Receives log files from Logger.collectFiles and reports through isEnabled whether it is active.
 */
package cn.talrolor.lib.util.log.filter;

import java.io.File;

public interface LogFileFilter {

    void accept(File file);

    /**
     * 返回当前是否可用
     */
    boolean isEnabled();
}
