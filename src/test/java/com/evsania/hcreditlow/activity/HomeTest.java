package com.evsania.hcreditlow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.server.BackendServer;
import com.evsania.hcreditlow.utils.AppUiHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Job: after login MainActivity shows the home page the server's status selects, the tabs, title and tab bar, the error page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void reset() {
        UserContext.logout();
        ConfigStore.getInstance().clear();
        AppRun.mainOnTop();
    }

    /** Logs in; the login screen (finished) and earlier tests' screens are gone on a device, so they stop hearing replies. */
    private static void login(String phone) {
        AppRun.login(phone);
        try {
            java.lang.reflect.Field f = com.evsania.hcreditlow.platform.base.manager.MessageDispatcher.class.getDeclaredField("handlers");
            f.setAccessible(true);
            ((java.util.List<?>) f.get(com.evsania.hcreditlow.platform.base.manager.MessageDispatcher.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    private static String shown(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_home);
        return f == null ? "none" : f.getClass().getSimpleName();
    }

    /** The status the server now gives, reloaded as the app does on a home update broadcast. */
    private static void expect(MainActivity main, String phone, int status, String fragment) {
        AppRun.server().forceStatus(phone, status);
        AppUiHelper.sendHomeUpdateBroadcast(main, 3);
        // Waits for this reload's own reply, so no earlier one lands after the next status is set.
        AppRun.pumpUntil(() -> fragment.equals(shown(main)) && ConfigManager.getInt("home_status", -1) == status, 5000);
        assertEquals("status " + status, fragment, shown(main));
    }

    @Test
    public void serverStatusSelectsTheHomePage() {
        String phone = "13830000001";
        BackendServer server = AppRun.server();
        login(phone);
        server.approve(phone, 5000);
        server.addLoan(phone, 3000, 3, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Object[][] map = {{1, "HomeFragment"}, {2, "HomeFragment"}, {3, "ComputerAuditFragment"},
                {3, "UnderReviewFragment"}, {4, "UnderReviewFragment"}, {5, "UnapprovedFragment"},
                {6, "DrawingsFragment"}, {91, "DrawingsFragment"}, {9, "DrawingsProgressFragment"},
                {10, "RepaymentFragment"}, {11, "RepaymentIngFragment"}, {12, "RepaymentFragment"},
                {13, "OverdueFragment"}, {14, "ErrorFragment"}, {15, "QuestionTimeoutFragment"},
                {16, "RepayFragmentCurrentFinish"}, {17, "RepaymentIngFragment"}, {18, "OverdueWithholdingFragment"},
                {20, "Unapproved4LklFragment"}, {21, "HomeWebFragment"}};
        for (Object[] row : map) expect(main, phone, (Integer) row[0], (String) row[1]);

        // Status 10 after the overdue part was repaid; status 2 with steps to fix.
        server.repaidOverduePart(phone);
        expect(main, phone, 10, "OverdueRepayPartFragment");
        server.reject(phone, 1);
        expect(main, phone, 2, "UnapprovedFragment");

        // The overdue page shows what is overdue and opens the overdue repayment confirmation (VerifyActivity 30).
        expect(main, phone, 13, "OverdueFragment");
        assertTrue(AppRun.texts(main).contains("偿还逾期"));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.tv_overdue_repay).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(30, next.getIntExtra("FRAGMNET_TYPE", 0));
    }

    @Test
    public void tabsSwitchPagesAndClearTheirRedDot() {
        String phone = "13830000002";
        BackendServer server = AppRun.server();
        // The splash's init call hands the app its tabs (names and icons).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        assertNotNull(AppRun.nextStarted(Robolectric.buildActivity(InitActivity.class).setup().get(), 20000));
        login(phone);
        server.approve(phone, 5000); // a new message: the Me tab's counter
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        AppRun.pumpUntil(() -> "DrawingsFragment".equals(shown(main)), 5000);
        c.pause().resume();

        assertTrue(AppRun.texts(main).containsAll(java.util.Arrays.asList("首页", "开箱", "额度", "我的")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_me_red_dot).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_title_right).getVisibility());

        int[] tabs = {R.id.rl_open_box, R.id.rl_limit, R.id.rl_my};
        String[][] pages = {{"OpenBoxFragment"}, {"LimitFragment"}, {"MeFragment"}};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            AppRun.pumpUntil(() -> false, 300);
            assertEquals(pages[i][0], shown(main));
            assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_title_right).getVisibility());
        }
        assertTrue(AppRun.texts(main).contains(main.getString(R.string.tab_me_label)));
        assertEquals(View.GONE, main.findViewById(R.id.iv_me_red_dot).getVisibility());
        assertTrue("the Me counter was not cleared at the server", AppRun.pumpUntil(() ->
                server.user(phone).getJSONObject("home").getIntValue("tabMyNum") == 0, 5000));

        // Back home: the status page again, with the message icon that opens the message centre.
        main.findViewById(R.id.rl_home).performClick();
        AppRun.pumpUntil(() -> false, 300);
        assertEquals("DrawingsFragment", shown(main));
        main.findViewById(R.id.tv_title_right).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Taps reload; the page asks again 1.5 s later. */
    private static void retry(MainActivity main) {
        main.findViewById(R.id.click_to_reload).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    }

    @Test
    public void errorPageRetriesUntilTheServerAnswers() {
        String phone = "13830000003";
        login(phone);
        AppRun.server().forceStatus(phone, 14);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        AppRun.pumpUntil(() -> "ErrorFragment".equals(shown(main)), 5000);
        assertEquals("ErrorFragment", shown(main));

        // Still failing: the page stays and says so.
        retry(main);
        android.widget.TextView says = main.getSupportFragmentManager().findFragmentById(R.id.frame_home).getView().findViewById(R.id.title);
        AppRun.pumpUntil(() -> main.getString(R.string.base_server_error_tip).equals(says.getText().toString()), 5000);
        assertEquals(main.getString(R.string.base_server_error_tip), says.getText().toString());
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !MainActivity.class.getName().equals(i.getComponent().getClassName()));
        }

        // The server answers again: retry reopens the main screen on the home tab with the new status.
        AppRun.server().approve(phone, 5000);
        AppRun.server().forceStatus(phone, -1);
        retry(main);
        Intent next = AppRun.nextStarted(main, 5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        c.newIntent(next);
        AppRun.pumpUntil(() -> "DrawingsFragment".equals(shown(main)), 5000);
        assertEquals("DrawingsFragment", shown(main));
    }
}
