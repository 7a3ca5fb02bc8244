package com.evsania.hcreditlow.service.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.AskActivity;
import com.evsania.hcreditlow.activity.LoginActivity;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.config.AppConstants;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.model.NotifyInfo;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Client id to the server; a push for the logged-in user becomes a notification whose click opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** Leaves no screen of this test listening for the next test's replies. */
    @After
    public void dropScreens() {
        AppRun.dropScreens();
    }

    @Before
    public void reset() {
        UserContext.logout();
        AppRun.dropScreens();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the push services the SDK stand-in started, as Android would. */
    private void runPushServices() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (PushReceiveService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(PushReceiveService.class, i).create().startCommand(0, 1);
            }
        }
    }

    private ActivityController<MainActivity> loggedInMain(String phone) {
        AppRun.login(phone);
        AppRun.mainOnTop();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        AppRun.pumpUntil(() -> false, 300);
        return c;
    }

    /** Delivers a transmit message through the SDK stand-in and returns the notification it raised (or null). */
    private Notification push(String status, String userId, String pushId, String extra) {
        String payload = "{\"title\":\"t-" + status + "\",\"text\":\"x\",\"content\":{\"status\":\"" + status
                + "\",\"type\":\"1\",\"desc\":\"d-" + status + "\",\"userId\":\"" + userId + "\",\"pushId\":\"" + pushId + "\"" + extra + "}}";
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.cancelAll();
        PushManager.getInstance().deliverTransmitMessage(app, "task", pushId, payload.getBytes());
        runPushServices();
        AppRun.pumpUntil(() -> false, 300);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    private Intent click(Notification n) throws Exception {
        n.contentIntent.send();
        return AppRun.nextStartedAnywhere(3000);
    }

    @Test
    public void clientIdReachesServerAndPushesOpenTheirScreens() throws Exception {
        String phone = "13870000201";
        loggedInMain(phone);
        runPushServices();
        assertNotNull(AppConstants.clientId);
        assertTrue(AppRun.pumpUntil(() -> AppRun.server().received("devicetoken").stream()
                .anyMatch(m -> AppConstants.clientId.equals(m.get("deviceToken"))), 10000));

        String me = UserContext.getUser().getAccountId();
        assertEquals(null, push("WITHDRASUCCESS", "someone-else", "p0", ""));
        Notification n = push("WITHDRASUCCESS", me, "p1", "");
        assertEquals("t-WITHDRASUCCESS", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(AppRun.pumpUntil(() -> AppRun.server().received("pushcallback").stream()
                .anyMatch(m -> "p1".equals(m.get("pushId"))), 10000));
        Intent opened = click(n);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("WITHDRASUCCESS", ((NotifyInfo) opened.getSerializableExtra("notifyInfo")).status);

        assertEquals(AskActivity.class.getName(), click(push("FILLQUESTION", me, "p2", "")).getComponent().getClassName());
        Intent web = click(push("PUSH_MASS", "", "p3", ",\"jumpInner\":\"1\",\"url\":\"" + AppRun.server().baseUrl() + "/h5/x\""));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppRun.server().baseUrl() + "/h5/x", web.getStringExtra("url"));
    }

    @Test
    public void offlineNoticeLogsTheUserOut() throws Exception {
        String phone = "13870000202";
        MainActivity main = loggedInMain(phone).get();
        Notification n = push("OFFLINE", UserContext.getUser().getAccountId(), "p9", "");
        assertNotNull(n);
        n.contentIntent.send();
        assertTrue(AppRun.pumpUntil(() -> !UserContext.isLoggedIn(), 5000));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("d-OFFLINE", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
        d.findViewById(R.id.dialog_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemUpdateNoticeMakesMainActivityCheckForUpdates() throws Exception {
        ActivityController<MainActivity> c = loggedInMain("13870000203");
        AppRun.server().setLatestVersion(9999, "9.9.9", false, "新版本说明");
        Dialog before = ShadowDialog.getLatestDialog();
        if (before != null) before.dismiss();
        try {
            Intent main = click(push("SYSUPDATE", UserContext.getUser().getAccountId(), "p5", ""));
            assertEquals("SYSUPDATE", ((NotifyInfo) main.getSerializableExtra("notifyInfo")).status);
            c.newIntent(main);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            assertTrue(AppRun.pumpUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing(), 10000));
            ArrayList<View> found = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "新版本说明", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
        } finally {
            AppRun.server().setLatestVersion(0, "0", false, "");
        }
    }
}
