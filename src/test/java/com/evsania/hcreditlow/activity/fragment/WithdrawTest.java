package com.evsania.hcreditlow.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.InitActivity;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.activity.SecurityActivity;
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

import java.util.Arrays;

/** Withdraw (plan, confirmation, trade password), set and reset the trade password. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    static final String IDCARD = "110101199001011234";
    private static BackendServer server;

    @BeforeClass
    public static void server() {
        server = AppRun.server();
    }

    @Before
    public void reset() {
        UserContext.logout();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The splash (dictionaries), log in, an approved borrower with cards; returns the home page once it shows the view. */
    public static MainActivity home(String phone, double line, Runnable serverMoves, int shownId) {
        AppRun.nextStarted(Robolectric.buildActivity(InitActivity.class).setup().get(), 20000);
        AppRun.login(phone);
        AppRun.server().borrower(phone, IDCARD, line);
        serverMoves.run();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(top));
        MainActivity main = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue("home page not shown", shows(main, shownId));
        return main;
    }

    /** Waits until the home page shows the view (after a reload the app starts by itself or the test asks for). */
    public static boolean shows(MainActivity main, int id) {
        return AppRun.pumpUntil(() -> main.findViewById(id) != null, 10000);
    }

    public static void reloadHome() {
        AppUiHelper.sendHomeUpdateBroadcast(RuntimeEnvironment.getApplication(), 3);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String toastAfter(Runnable r) {
        ShadowToast.reset();
        r.run();
        AppRun.pumpUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog holding the given view that the action opens (loading dialogs are passed over). */
    static Dialog dialogAfter(int viewId, Runnable r) {
        ShadowDialog.reset();
        r.run();
        AppRun.pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    static Activity opened(Activity from, int type) {
        Intent next = AppRun.nextStarted(from, 5000);
        assertNotNull(next);
        assertEquals(SecurityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra("FRAGMNET_TYPE", -1));
        return AppRun.open(next);
    }

    /** From the home page to the loan confirmation with 5000 over 12 periods, purpose picked and SMS code typed. */
    static Activity toConfirmation(MainActivity main, String phone) {
        main.findViewById(R.id.tv_drawings).performClick();
        Activity plan = opened(main, 27);
        type(plan, R.id.et_borrow_money, "6000");
        assertEquals("借款金额不能超过5000元", toastAfter(() -> plan.findViewById(R.id.tv_next).performClick()));
        type(plan, R.id.et_borrow_money, "5000");
        assertEquals("monthly repayment of 5000 over 12 periods at 1.5%", "491.67", ((TextView) plan.findViewById(R.id.tv_month_money)).getText().toString().replaceAll("[^0-9.]", ""));
        plan.findViewById(R.id.tv_next).performClick();
        Activity confirm = opened(plan, 28);
        TextView bank = confirm.findViewById(R.id.tv_bank_info);
        assertTrue(AppRun.pumpUntil(() -> bank.getText().toString().contains("尾号"), 10000));
        assertEquals("请选择借款用途", toastAfter(() -> confirm.findViewById(R.id.tv_get_mobile_code).performClick()));
        confirm.findViewById(R.id.tv_use_money).performClick();
        PopupWindow purpose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        purpose.getContentView().findViewById(R.id.picker_ok).performClick();
        confirm.findViewById(R.id.tv_get_mobile_code).performClick();
        assertTrue(AppRun.pumpUntil(() -> server.lastSmsCode(phone) != null, 10000));
        type(confirm, R.id.et_mobile_code, server.lastSmsCode(phone));
        return confirm;
    }

    static Dialog passwordDialog(Activity confirm) {
        Dialog d = dialogAfter(R.id.et_pwd_real, () -> confirm.findViewById(R.id.tv_fast_borrow).performClick());
        assertNotNull("no password dialog", d.findViewById(R.id.et_pwd_real));
        return d;
    }

    @Test
    public void withdrawSetsTheTradePasswordThenShowsProgressAndFailure() {
        String phone = "13860000001";
        MainActivity main = home(phone, 5000, () -> { }, R.id.tv_drawings);
        Activity confirm = toConfirmation(main, phone);

        Dialog setFirst = dialogAfter(R.id.dialog_ok, () -> confirm.findViewById(R.id.tv_fast_borrow).performClick());
        setFirst.findViewById(R.id.dialog_ok).performClick();
        Activity set = opened(confirm, 21);
        type(set, R.id.et_drawings_password_fragment_password, "246810");
        type(set, R.id.et_drawings_password_fragment_affirm_password, "246810");
        type(set, R.id.et_drawings_password_fragment_idcard_number, "011234");
        assertEquals("交易密码设置成功", toastAfter(() -> set.findViewById(R.id.tv_drawings_password_fragment_save).performClick()));
        assertTrue(set.isFinishing());

        Dialog pwd = passwordDialog(confirm);
        Dialog wrong = dialogAfter(R.id.dialog_message, () -> ((TextView) pwd.findViewById(R.id.et_pwd_real)).setText("135790"));
        assertEquals("交易密码错误，请重新输入", ((TextView) wrong.findViewById(R.id.dialog_message)).getText().toString());
        Dialog again = dialogAfter(R.id.et_pwd_real, () -> wrong.findViewById(R.id.dialog_ok).performClick());
        ((TextView) again.findViewById(R.id.et_pwd_real)).setText("246810");
        assertTrue("loan not applied", AppRun.pumpUntil(confirm::isFinishing, 10000));

        assertTrue("no progress page", shows(main, R.id.tv_drawings_i_know));
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).toString().contains("5000.00元"));
        server.disburse(phone, false);
        reloadHome();
        assertTrue("no failure page", shows(main, R.id.tv_drawfail_tip));
        assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("放款失败，请更换银行卡后重试"));
        main.findViewById(R.id.tv_view_progress).performClick();
        Activity progress = AppRun.open(AppRun.nextStarted(main, 5000));
        RecyclerView events = progress.findViewById(R.id.rv_progress);
        assertTrue(AppRun.pumpUntil(() -> events.getAdapter().getItemCount() > 0, 10000));
        assertTrue(AppRun.texts(progress).toString(), AppRun.texts(progress).containsAll(Arrays.asList("放款失败", "第0/12期")));
    }

    @Test
    public void forgottenTradePasswordIsResetWithSmsCodeAndIdCard() {
        String phone = "13860000002";
        MainActivity main = home(phone, 5000, () -> { }, R.id.tv_drawings);
        Activity set = AppRun.open(new Intent(main, SecurityActivity.class).putExtra("FRAGMNET_TYPE", 21));
        type(set, R.id.et_drawings_password_fragment_password, "111222");
        type(set, R.id.et_drawings_password_fragment_affirm_password, "111222");
        type(set, R.id.et_drawings_password_fragment_idcard_number, "011234");
        assertEquals("交易密码设置成功", toastAfter(() -> set.findViewById(R.id.tv_drawings_password_fragment_save).performClick()));

        Activity confirm = toConfirmation(main, phone);
        Dialog pwd = passwordDialog(confirm);
        pwd.findViewById(R.id.dialog_forget_password).performClick();
        Activity reset = opened(confirm, 20);
        // the app's own notice of the sent code, so that it can't land on the checks below
        assertEquals("验证码已发送至尾号0002的手机", toastAfter(() -> reset.findViewById(R.id.tv_set_cash_pass_modify_get_code).performClick()));
        type(reset, R.id.tv_set_cash_pass_modify_sms_code, server.lastSmsCode(phone));
        type(reset, R.id.et_set_cash_pass_new_quondam, "333444");
        type(reset, R.id.set_cash_pass_id_card, "999999");
        assertEquals("身份证号码不正确", toastAfter(() -> reset.findViewById(R.id.tv_save).performClick()));
        type(reset, R.id.set_cash_pass_id_card, "011234");
        assertEquals("交易密码重置成功", toastAfter(() -> reset.findViewById(R.id.tv_save).performClick()));
        assertTrue(reset.isFinishing());

        ((TextView) pwd.findViewById(R.id.et_pwd_real)).setText("333444");
        assertTrue("loan not applied with the new password", AppRun.pumpUntil(confirm::isFinishing, 10000));
    }
}
