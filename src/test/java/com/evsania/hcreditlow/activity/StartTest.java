package com.evsania.hcreditlow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash, permissions, init call, then the next screen by the init reply. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    private Intent startSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent next = AppRun.nextStarted(init, 20000);
        assertNotNull("the splash opened no screen", next);
        return next;
    }

    @Test
    public void auditingOpensTheReviewShell() {
        AppRun.server().setAuditing(1);
        assertEquals(LoanHomeActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void realAppOpensTheGuideOnceThenMain() {
        AppRun.server().setAuditing(0);
        Intent next = startSplash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, ConfigManager.getInt("is_app_auditing", 1));
        Activity guide = AppRun.open(next);
        guide.findViewById(com.evsania.hcreditlow.R.id.guide_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), startSplash().getComponent().getClassName());
    }
}
