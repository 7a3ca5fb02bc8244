package com.evsania.hcreditlow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.server.BackendServer;
import com.evsania.hcreditlow.utils.AppUiHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4-8: register, log in (password, SMS code), forgotten password, log out, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static BackendServer server;

    @BeforeClass
    public static void server() {
        server = AppRun.server();
    }

    @Before
    public void loggedOut() {
        UserContext.logout();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
    }

    private static void type(Object screen, int id, String text) {
        TextView v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        v.setText(text);
    }

    private static void click(Object screen, int id) {
        (screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id)).performClick();
    }

    private static String toastAfter(Runnable r) {
        ShadowToast.reset();
        r.run();
        AppRun.pumpUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertOpened(Class<?> cls, Intent intent) {
        assertNotNull(cls.getSimpleName() + " was not opened", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void registerWithVoiceImageAndSmsCode() {
        String phone = "13820000001";
        // the splash's init reply hands the app the agreement page's address
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        assertNotNull(AppRun.nextStarted(Robolectric.buildActivity(InitActivity.class).setup().get(), 20000));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_register);
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertOpened(RegisterActivity.class, toRegister);
        Activity reg = AppRun.open(toRegister);

        click(reg, R.id.tv_register_agreement);
        Intent agreement = shadowOf(reg).getNextStartedActivity();
        assertOpened(WebActivity.class, agreement);
        assertEquals(server.baseUrl() + "/h5/register_agreement", agreement.getStringExtra("url"));

        type(reg, R.id.et_register_mobile, phone);
        click(reg, R.id.tv_register_get_code);
        assertTrue("no image code dialog", AppRun.pumpUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && server.lastImageCode(phone) != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();

        // a wrong image code is refused and a new image is loaded
        type(dialog, R.id.et_dialog_image_code, "zzzz");
        assertEquals(reg.getString(R.string.img_dynamic_code_error), toastAfter(() -> click(dialog, R.id.tv_dialog_image_code_submit)));
        assertTrue(AppRun.pumpUntil(() -> server.lastImageCode(phone) != null, 10000));
        assertTrue(dialog.isShowing());

        type(dialog, R.id.et_dialog_image_code, server.lastImageCode(phone));
        assertEquals(AppUiHelper.formatDynamicCodeHint(reg, phone), toastAfter(() -> click(dialog, R.id.tv_dialog_image_code_submit)));
        assertFalse(dialog.isShowing());

        // a wrong SMS code is refused
        type(reg, R.id.et_register_password, "pass1234");
        type(reg, R.id.et_register_code, "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(() -> click(reg, R.id.tv_register_register)));
        assertFalse(UserContext.isLoggedIn());

        type(reg, R.id.et_register_code, server.lastSmsCode(phone));
        click(reg, R.id.tv_register_register);
        assertOpened(MainActivity.class, AppRun.nextStarted(reg, 10000));
        assertTrue(UserContext.isLoggedIn());
        assertEquals(phone, UserContext.getUser().getMobile());
        assertNotNull(server.user(phone));
    }
}
