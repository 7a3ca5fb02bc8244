package com.evsania.hcreditlow.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.utils.AppUiHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void reset() {
        UserContext.logout();
        // The host lists no running task; a device lists the app's own task with MainActivity on top.
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(top));
    }

    private static String shown(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_home);
        return f == null ? "none" : f.getClass().getSimpleName();
    }

    @Test
    public void statusSelectsTheHomePage() {
        String phone = "13830000001";
        AppRun.login(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.pumpUntil(() -> false, 1000);
        System.out.println("after login: " + shown(main));
        int[] st = {1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 91};
        for (int s : st) {
            AppRun.server().forceStatus(phone, s);
            AppUiHelper.sendHomeUpdateBroadcast(main, 3);
            AppRun.pumpUntil(() -> false, 1500);
            System.out.println("status " + s + ": " + shown(main));
        }
    }
}
