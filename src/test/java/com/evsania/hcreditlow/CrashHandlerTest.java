package com.evsania.hcreditlow;

import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.evsania.hcreditlow.config.AppSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A crash writes the device info and the stack trace to the exception folder. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @BeforeClass
    public static void server() {
        AppRun.server(); // the crash-report SDK reports to loopback
    }

    @Test
    public void aCrashWritesItsLogEvenWithoutTheAppFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(AppSettings.StoragePaths.exceptionDir);
        File appDir = dir.getParentFile();
        if (appDir.exists()) {
            for (File f : appDir.listFiles()) {
                if (f.isDirectory()) for (File g : f.listFiles()) g.delete();
                f.delete();
            }
            appDir.delete();
        }

        CrashHandler.getInstance().handleException(new IllegalStateException("wa-crash"));
        assertTrue("no crash log", AppRun.pumpUntil(() -> dir.listFiles() != null && dir.listFiles().length > 0, 10000));
        File log = dir.listFiles()[0];
        AppRun.pumpUntil(() -> {
            try {
                return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("wa-crash");
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(log.getName().startsWith(Build.MODEL));
        assertTrue(text.contains("MODEL=" + Build.MODEL));
        assertTrue(text.contains("java.lang.IllegalStateException: wa-crash"));
    }
}
