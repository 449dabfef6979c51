/*
 * A log sink: it receives finished lines and names the levels and modules it accepts.
 */
package cn.talrolor.lib.util.log;

import cn.talrolor.lib.util.log.module.LogModule;

import java.util.List;

public interface LogAppender {

    void write(int level, LogModule module, String tag, String message);

    List<Integer> getLevels();

    List<LogModule> getModules();
}
