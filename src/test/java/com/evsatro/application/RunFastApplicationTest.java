package com.evsatro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.manager.SophixManager2;
import com.taobao.sophix.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

// The hot-fix start: RunFastApplication.attachBaseContext runs the Sophix chain and its listener handles the report.
@RunWith(RobolectricTestRunner.class)
public class RunFastApplicationTest {
    private Application app;
    private File patchDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        patchDir = new File(app.getFilesDir(), "sophix/patch");
        // the process starts anew: the hot-fix SDK is initialized once per process
        Field initialized = SophixManager2.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(SophixManager.getInstance().internal(), false);
        ShadowLog.clear();
    }

    private void startProcess() throws Exception {
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(new RunFastApplication(), app.getBaseContext());
    }

    private File patchJar(String name) throws Exception {
        patchDir.mkdirs();
        File jar = new File(patchDir, name);
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new ZipEntry("META-INF/SOPHIX.MF"));
        mf.getMainAttributes().putValue("Sophix-Version", "2.0");
        mf.write(out);
        out.close();
        return jar;
    }

    @Test
    public void staleVersionCleansTheOldPatchThenReportsNoPatch() throws Exception {
        File old = patchJar("old.jar");
        PreferenceUtils.putString(app, "happ_version", "2.5.6");
        startProcess();
        assertFalse(old.exists());
        assertEquals("2.5.7", PreferenceUtils.getString(app, "happ_version", null));
        assertEquals("not found any patch file to load.", ShadowLog.getLogsForTag("spix").get(0).msg);
    }

    @Test
    public void patchThatFailsToLoadIsCleanedByTheListener() throws Exception {
        PreferenceUtils.putString(app, "happ_version", "2.5.7");
        File unsigned = patchJar("unsigned.jar");
        startProcess();
        assertFalse(unsigned.exists()); // code 13: the app's listener calls cleanPatches()
    }
}
