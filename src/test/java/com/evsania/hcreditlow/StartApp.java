package com.evsania.hcreditlow;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.evsania.hcreditlow.activity.InitActivity;
import com.evsania.hcreditlow.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the backend replacement on a free loopback port, the service setting pointed at it,
 * then the real EvsaNiaApplication and InitActivity under Robolectric until the splash has made its init call and
 * opened the next screen. Prints the screens that opened and their visible text. -Dauditing=0 opens the real app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void start() {
        BackendServer server = AppRun.server();
        server.setAuditing(Integer.getInteger("auditing", 1));
        System.out.println("backend replacement: " + server.baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity screen = Robolectric.buildActivity(InitActivity.class).setup().get();
        for (int i = 0; i < 3 && screen != null; i++) {
            System.out.println("screen: " + screen.getClass().getSimpleName() + " " + AppRun.texts(screen));
            Intent next = AppRun.nextStarted(screen, i == 0 ? 20000 : 3000);
            screen = next == null ? null : AppRun.open(next);
        }
    }
}
