/*
 * Stand-in for the Logan logging library (not served here): init(LoganConfig) keeps the log folder,
 * w(msg, type) appends a time-stamped line to the file named after the type in that folder.
 */
package com.dianping.logan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logan {

    private static File logDir;

    public static synchronized void init(LoganConfig config) {
        logDir = new File(config.path);
        logDir.mkdirs();
    }

    public static synchronized void w(String log, int type) {
        if (logDir == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(logDir, String.valueOf(type)), true), "UTF-8")) {
            writer.write(time + " " + log + "\n");
        } catch (IOException ignored) {
            // 日志写入失败不影响业务
        }
    }
}
