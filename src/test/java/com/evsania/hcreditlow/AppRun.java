package com.evsania.hcreditlow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Test helper: one backend replacement per JVM, the service setting pointed at it, and a main-looper pump. */
public final class AppRun {
    private static BackendServer server;

    private AppRun() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = new BackendServer(0);
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("hcreditlow.service", server.baseUrl());
            // The real crash-report SDK reports to loopback too: no run leaves this machine.
            com.tencent.bugly.crashreport.CrashReport.setServerUrl(server.baseUrl() + "/bugly");
        }
        return server;
    }

    public static final String PASSWORD = "abc12345";

    /** Registers the phone at the backend and logs in through the real LoginActivity (password tab). */
    public static void login(String phone) {
        dropScreens();
        mainOnTop();
        server().addUser(phone, com.evsania.hcreditlow.utils.AppUiHelper.hashWithSalt(PASSWORD));
        Activity login = Robolectric.buildActivity(com.evsania.hcreditlow.activity.LoginActivity.class).setup().get();
        ((TextView) login.findViewById(com.evsania.hcreditlow.R.id.et_login_mobile)).setText(phone);
        ((TextView) login.findViewById(com.evsania.hcreditlow.R.id.et_login_password)).setText(PASSWORD);
        login.findViewById(com.evsania.hcreditlow.R.id.tv_login_btn).performClick();
        if (!pumpUntil(() -> com.evsania.hcreditlow.config.UserContext.isLoggedIn()
                && com.evsania.hcreditlow.helper.ConfigStore.getInstance().get("HOME_STATUS_INFO") != null, 15000)) {
            throw new AssertionError("login did not complete");
        }
    }

    /** Runs the main looper until the condition holds or the time is up (background replies post to it). */
    public static boolean pumpUntil(java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The next activity the given one started, waiting for it up to the given time. */
    public static Intent nextStarted(Activity from, long millis) {
        final Intent[] found = new Intent[1];
        pumpUntil(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null && !permissionRequest(found[0]), millis);
        return found[0] == null || permissionRequest(found[0]) ? null : found[0];
    }

    /** The system's permission dialog: not a screen of the app (Robolectric queues it with the app's screens). */
    private static boolean permissionRequest(Intent i) {
        return "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction());
    }

    public static Intent nextStartedAnywhere(long millis) {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        pumpUntil(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        return found[0];
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            pumpUntil(() -> false, 200);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible text of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The device's task list with MainActivity on top (MainActivity.isTopActivity reads it; Robolectric lists none). */
    public static void mainOnTop() {
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(),
                com.evsania.hcreditlow.activity.MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class))
                .setTasks(java.util.Collections.singletonList(top));
    }

    /**
     * Drops every screen still listening for replies. Robolectric never destroys the activities of an earlier
     * test, so without this their handlers (held by the static MessageDispatcher) also get this test's replies.
     */
    public static void dropScreens() {
        try {
            java.lang.reflect.Field f = com.evsania.hcreditlow.platform.base.manager.MessageDispatcher.class.getDeclaredField("handlers");
            f.setAccessible(true);
            ((List<?>) f.get(com.evsania.hcreditlow.platform.base.manager.MessageDispatcher.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A device content provider for tests: subclasses give the rows a query returns. */
    public abstract static class QueryOnlyProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
