/*
 * Finds log files of the given types and hands each one to the callback.
 */
package cn.talrolor.lib.util.log.file;

import java.util.List;

public interface LogFileSource {

    void collectFiles(List<String> types, FileCallback callback);
}
