package com.evsania.hcreditlow.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IdentityAuthTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        AppRun.server().setAuditing(0);
        AppRun.login("13840000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.pumpUntil(() -> false, 1000);
        main.findViewById(R.id.tv_go_borrow).performClick();
        Intent step = AppRun.nextStarted(main, 2000);
        System.out.println("STEP " + step + " " + step.getExtras());
    }
}
