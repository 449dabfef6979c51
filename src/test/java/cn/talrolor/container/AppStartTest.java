package cn.talrolor.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;

import com.gardevik.appproduct.application.BSApplication;
import com.gardevik.appproduct.application.EnvNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.constant.PriorityDefaults;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.EnvConfigLoader;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final Pattern NODE_CREATED = Pattern.compile("Node onCreate: \\[(.+)\\]");

    @Test
    public void everyNodeRunsOnceInPriorityOrderInMainProcess() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BSApplication);
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getApplication());
        
        List<String> nodes = new ArrayList<>();
        boolean mainProcess = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            mainProcess |= item.msg.contains("[NODE_CONTAINER]") && item.msg.contains("main: [true]");
            Matcher m = NODE_CREATED.matcher(item.msg);
            if (m.find()) {
                nodes.add(m.group(1));
            }
        }
        assertTrue(mainProcess);
        assertTrue(nodes.contains("com.gardevik.appproduct.application.EnvNode"));
        assertTrue(nodes.contains("cn.talrolor.extension.base.splash.SplashNode"));
        assertTrue(nodes.contains("cn.talrolor.extension.base.SafeControlExtension"));
        int last = Integer.MIN_VALUE;
        for (String node : nodes) {
            assertEquals(node + " ran more than once", nodes.indexOf(node), nodes.lastIndexOf(node));
            Priority priority = Class.forName(node).getAnnotation(Priority.class);
            int value = priority == null ? PriorityDefaults.DEFAULT_PRIORITY : priority.value();
            assertTrue(node + " ran out of priority order", value >= last);
            last = value;
        }
    }

    @Test
    public void activityStackFollowsActivities() {
        ActivityStack stack = ActivityStack.getInstance();
        int count = stack.getCount();
        int visible = stack.getVisibleCount();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), stack.getTop());
        assertEquals(count + 2, stack.getCount());
        assertEquals(visible + 2, stack.getVisibleCount());

        second.pause().stop().destroy();
        assertSame(first.get(), stack.getTop());
        assertEquals(visible + 1, stack.getVisibleCount());
        first.pause().stop().destroy();
        assertEquals(count, stack.getCount());
    }

    @Test
    public void envNodeChoosesDomainsAndDebugByEnvironment() throws Exception {
        assertEquals(DomainManager.defaultApiDomain, DomainManager.getApiDomain());
        assertEquals(DomainManager.defaultH5Domain, DomainManager.getH5Domain());
        assertFalse(EnvConfigLoader.isDebugStatus());

        // The beifa build: an application whose assets say beifa.
        File apk = File.createTempFile("beifa", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/config_env.json"));
            zip.write("{\"beifa\": true}".getBytes("UTF-8"));
        }
        final AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getPath());
        Application beifa = new Application() {
            {
                attachBaseContext(RuntimeEnvironment.getApplication());
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        AppContext.setApplication(beifa);
        new EnvNode().onCreate(beifa, beifa.getPackageName(), true);
        assertTrue(EnvConfigLoader.isDebugStatus());
        assertEquals("app.example/api/app", DomainManager.getApiDomain());
        assertEquals("app.example/uiview/#", DomainManager.getH5Domain());
    }
}
