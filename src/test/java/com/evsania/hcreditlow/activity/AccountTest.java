package com.evsania.hcreditlow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.server.BackendServer;
import com.evsania.hcreditlow.utils.AppUiHelper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in (password, SMS code), forgotten password, log out, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static BackendServer server;

    @BeforeClass
    public static void server() {
        server = AppRun.server();
    }

    @Before
    public void loggedOut() {
        AppRun.dropScreens();
        UserContext.logout();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
    }

    private static View view(Object screen, int id) {
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
    }

    private static void type(Object screen, int id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    private static void click(Object screen, int id) {
        view(screen, id).performClick();
    }

    private static String toastAfter(Runnable r) {
        ShadowToast.reset();
        r.run();
        AppRun.pumpUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen of this class the app opened (other starts, e.g. services' pages, are passed over). */
    private static Intent opened(Class<?> cls) {
        Intent[] found = new Intent[1];
        AppRun.pumpUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
                if (found[0] != null) return true;
            }
            return false;
        }, 10000);
        assertNotNull(cls.getSimpleName() + " was not opened", found[0]);
        return found[0];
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
        Activity reg = AppRun.open(opened(RegisterActivity.class));

        click(reg, R.id.tv_register_agreement);
        Intent agreement = opened(WebActivity.class);
        assertEquals(server.baseUrl() + "/h5/register_agreement", agreement.getStringExtra("url"));

        type(reg, R.id.et_register_mobile, phone);
        click(reg, R.id.tv_register_get_code);
        assertTrue("no image code dialog", AppRun.pumpUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no captcha image", AppRun.pumpUntil(() ->
                ((ImageView) view(dialog, R.id.iv_dialog_image_code)).getDrawable() != null, 10000));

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
        opened(MainActivity.class);
        assertTrue(UserContext.isLoggedIn());
        assertEquals(phone, UserContext.getUser().getMobile());
        assertNotNull(server.user(phone));
    }

    private static Intent loginIntent(int from, int jumpFrom) {
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", from).putExtra("jumpFrom", jumpFrom);
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordThenOpensMain() {
        String phone = "13820000002";
        server.addUser(phone, AppUiHelper.hashWithSalt(AppRun.PASSWORD));
        LoginActivity login = AppRun.open(loginIntent(3, 7));
        type(login, R.id.et_login_mobile, phone);
        type(login, R.id.et_login_password, "wrong999");
        assertTrue(toastAfter(() -> click(login, R.id.tv_login_btn)).startsWith("手机号或密码错误"));
        assertFalse(UserContext.isLoggedIn());

        type(login, R.id.et_login_password, AppRun.PASSWORD);
        click(login, R.id.tv_login_btn);
        opened(MainActivity.class);
        assertEquals(phone, UserContext.getUser().getMobile());
        assertNotNull(ConfigStore.getInstance().get("HOME_STATUS_INFO"));
        assertTrue(ConfigStore.getInstance().getBoolean("IS_LIMIT_LOGIN"));
    }

    @Test
    public void smsCodeLoginRefusesAWrongCodeThenReturnsToTheCaller() {
        String phone = "13820000003";
        server.addUser(phone, AppUiHelper.hashWithSalt(AppRun.PASSWORD));
        LoginActivity login = AppRun.open(loginIntent(4, 3));
        click(login, R.id.tv_login_type_mobile_code);
        type(login, R.id.et_login_for_mobile, phone);
        assertEquals(AppUiHelper.formatDynamicCodeHint(login, phone), toastAfter(() -> click(login, R.id.tv_login_get_code)));
        String code = server.lastSmsCode(phone);
        type(login, R.id.et_login_code, "000000".equals(code) ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(() -> click(login, R.id.tv_login_btn)));
        assertFalse(UserContext.isLoggedIn());

        type(login, R.id.et_login_code, code);
        click(login, R.id.tv_login_btn);
        assertTrue(AppRun.pumpUntil(login::isFinishing, 10000));
        assertEquals(phone, UserContext.getUser().getMobile());
        assertEquals(2, ConfigManager.getInt("remember_login_type", 1));
    }

    @Test
    public void forgottenPasswordIsResetFromTheLoginScreen() {
        String phone = "13820000004";
        server.addUser(phone, AppUiHelper.hashWithSalt(AppRun.PASSWORD));
        LoginActivity login = AppRun.open(loginIntent(3, 3));
        click(login, R.id.tv_login_forget_pass);
        assertTrue(login.isFinishing());
        AppRun.dropScreens(); // a finished screen is destroyed on a device and hears no more replies
        Activity reset = AppRun.open(opened(SecurityActivity.class));
        String withId = "13820000014"; // its code reply asks the ID card; the next number's reply does not
        server.addUser(withId, AppUiHelper.hashWithSalt(AppRun.PASSWORD));
        server.borrower(withId, "110101199001011237", 3000);
        type(reset, R.id.et_reset_fragment_mobile, withId);
        toastAfter(() -> click(reset, R.id.tv_reset_fragment_get_code));
        type(reset, R.id.et_reset_fragment_mobile, phone);
        assertEquals(AppUiHelper.formatDynamicCodeHint(reset, phone), toastAfter(() -> click(reset, R.id.tv_reset_fragment_get_code)));
        type(reset, R.id.et_reset_fragment_code, server.lastSmsCode(phone));
        type(reset, R.id.et_reset_fragment_password, "newpass88");
        click(reset, R.id.tv_reset_fragment_btn);
        Intent back = opened(LoginActivity.class);
        assertTrue(reset.isFinishing());
        AppRun.dropScreens();

        LoginActivity again = AppRun.open(back);
        assertEquals(phone, ((TextView) view(again, R.id.et_login_mobile)).getText().toString());
        type(again, R.id.et_login_password, "newpass88");
        click(again, R.id.tv_login_btn);
        opened(MainActivity.class);
    }

    private Activity safeSetFromMe(String phone) {
        AppRun.login(phone);
        AppRun.mainOnTop();
        Activity main = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(main, R.id.rl_my);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.me_fragment_safe);
        return AppRun.open(opened(SecurityActivity.class));
    }

    @Test
    public void loggedInPasswordChangeLogsOutToLogin() {
        String phone = "13820000005";
        Activity safe = safeSetFromMe(phone);
        click(safe, R.id.iev_safe_fragment_change_login_pass);
        Activity change = AppRun.open(opened(SecurityActivity.class));
        assertEquals(AppUiHelper.formatDynamicCodeHint(change, phone), toastAfter(() -> click(change, R.id.tv_reset_fragment_get_code)));
        type(change, R.id.et_reset_fragment_code, server.lastSmsCode(phone));
        type(change, R.id.et_reset_fragment_password, "other777");
        click(change, R.id.tv_reset_fragment_btn);
        Intent toLogin = opened(LoginActivity.class);
        assertEquals(2, toLogin.getIntExtra("from", 0));
        assertFalse(UserContext.isLoggedIn());
    }

    @Test
    public void logoutFromSafeSettings() {
        Activity safe = safeSetFromMe("13820000006");
        String token = UserContext.token;
        click(safe, R.id.tv_safe_fragment_login_out);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_ok);
        assertTrue(AppRun.pumpUntil(() -> !server.hasSession(token), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(safe.isFinishing());
        assertFalse(UserContext.isLoggedIn());
    }

    @Test
    public void sessionCodesSendTheUserToLogin() {
        String phone = "13820000007";
        Runnable[] endSession = {
                () -> server.expireTokens(phone),                           // code 1000006
                () -> server.changePassword(phone, "changed elsewhere"),    // code 2
                () -> UserContext.token = "unknown",                        // code 1000005
                () -> UserContext.token = "",                               // code 1
        };
        for (int i = 0; i < endSession.length; i++) {
            AppRun.dropScreens();
            AppRun.login(phone);
            endSession[i].run();
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // screens opened so far
            ShadowToast.reset();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            Intent toLogin = opened(LoginActivity.class);
            assertEquals(5, toLogin.getIntExtra("from", 0));
            assertFalse(UserContext.isLoggedIn());
            assertTrue(ShadowToast.showedToast(i == 3 ? "用户未登陆" : "登录信息已过期，请重新登录"));
            main.pause().stop().destroy(); // finish() then destroys it on a device
        }
    }
}
