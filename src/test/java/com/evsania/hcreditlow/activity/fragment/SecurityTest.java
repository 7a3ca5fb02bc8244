package com.evsania.hcreditlow.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.LoginActivity;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.activity.fragment.tab.MeTest;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Me tab -> security settings -> change mobile in two steps, then log in again. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void reset() {
        UserContext.logout();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void changeMobileRefusesAWrongCodeThenMovesTheAccount() {
        String oldPhone = "13880001711", newPhone = "13880001712";
        AppRun.login(oldPhone);
        MainActivity main = MeTest.openMeTab();
        main.findViewById(R.id.me_fragment_safe).performClick();
        Activity safe = AppRun.open(AppRun.nextStarted(main, 2000));
        safe.findViewById(R.id.iev_safe_fragment_change_mobile).performClick();
        Activity modify = AppRun.open(AppRun.nextStarted(safe, 2000));

        modify.findViewById(R.id.tv_modify_mobile_get_old_code).performClick();
        assertTrue(AppRun.pumpUntil(() -> AppRun.server().lastSmsCode(oldPhone) != null, 5000));
        String oldCode = AppRun.server().lastSmsCode(oldPhone);
        type(modify, R.id.et_modify_mobile_old_code, oldCode.equals("111111") ? "222222" : "111111");
        modify.findViewById(R.id.tv_modify_mobile_next).performClick();
        AppRun.pumpUntil(() -> false, 1500);
        assertEquals(View.VISIBLE, modify.findViewById(R.id.ll_modify_mobile_step_1).getVisibility());

        type(modify, R.id.et_modify_mobile_old_code, oldCode);
        modify.findViewById(R.id.tv_modify_mobile_next).performClick();
        assertTrue(AppRun.pumpUntil(() -> modify.findViewById(R.id.ll_modify_mobile_submit).getVisibility() == View.VISIBLE, 5000));

        type(modify, R.id.et_modify_mobile_new_mobile, newPhone);
        modify.findViewById(R.id.tv_modify_mobile_get_new_code).performClick();
        assertTrue(AppRun.pumpUntil(() -> AppRun.server().lastSmsCode(newPhone) != null, 5000));
        type(modify, R.id.et_modify_mobile_get_new_code, AppRun.server().lastSmsCode(newPhone));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // earlier screens' starts
        modify.findViewById(R.id.tv_modify_mobile_submit).performClick();

        Intent login = AppRun.nextStarted(modify, 5000);
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(!UserContext.isLoggedIn());
        assertEquals(newPhone, ConfigManager.getString("login_mobile"));
        assertEquals(null, AppRun.server().user(oldPhone));
        assertNotNull(AppRun.server().user(newPhone));
    }
}
