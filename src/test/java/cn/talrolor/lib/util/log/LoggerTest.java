package cn.talrolor.lib.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.talrolor.lib.util.log.appender.LoganAppender;
import cn.talrolor.lib.util.log.filter.LogFileFilter;
import cn.talrolor.lib.util.log.module.LogModule;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void loganModulesGoToOneFilePerModuleAndAreCollected() throws Exception {
        // Logger's own appenders live for the whole JVM; a fresh appender points Logan at this
        // test's external storage, as the first write of a new process does.
        new LoganAppender().write(Log.INFO, LogModule.WEBVIEW, "LoggerTest", "first");
        Logger.logInfo(LogModule.WEBVIEW, "page %s loaded", "home");
        Logger.logInfo(LogModule.NETWORK, "not for logan");
        Logger.logError(LogModule.WEBVIEW, new IllegalStateException("boom"), "load %s failed", "news");

        final List<File> files = new ArrayList<>();
        LogFileFilter collector = new LogFileFilter() {
            @Override
            public void accept(File file) {
                files.add(file);
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        };
        Logger.collectFiles(Collections.singletonList(String.valueOf(LogModule.WEBVIEW.getValue())), collector);
        assertEquals(1, files.size());
        String text = new String(Files.readAllBytes(files.get(0).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("first"));
        assertTrue(text.contains("[WEBVIEW]") && text.contains("page home loaded"));
        assertTrue(text.contains("load news failed\njava.lang.IllegalStateException: boom"));
        assertFalse(text.contains("not for logan"));

        // NETWORK is not one of Logan's modules: it goes to Logcat only, so no file is collected.
        files.clear();
        Logger.collectFiles(Collections.singletonList(String.valueOf(LogModule.NETWORK.getValue())), collector);
        assertTrue(files.isEmpty());
    }
}
