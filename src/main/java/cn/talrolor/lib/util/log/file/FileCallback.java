/*
 * Receives each log file a file source finds, one call per file.
 */
package cn.talrolor.lib.util.log.file;

import java.io.File;

public interface FileCallback {

    void accept(File file);
}
