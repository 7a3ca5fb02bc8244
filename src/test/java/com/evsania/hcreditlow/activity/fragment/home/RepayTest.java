package com.evsania.hcreditlow.activity.fragment.home;

import static com.evsania.hcreditlow.activity.fragment.WithdrawTest.home;
import static com.evsania.hcreditlow.activity.fragment.WithdrawTest.reloadHome;
import static com.evsania.hcreditlow.activity.fragment.WithdrawTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.server.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Repay the current instalment, repay overdue and repay all, progress details. */
@RunWith(RobolectricTestRunner.class)
public class RepayTest {

    private static BackendServer server;

    @BeforeClass
    public static void server() {
        server = AppRun.server();
    }

    @Before
    public void reset() {
        UserContext.logout();
    }

    private static Activity opened(Activity from, int type) {
        Intent next = AppRun.nextStarted(from, 5000);
        assertNotNull(next);
        assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra("FRAGMNET_TYPE", -1));
        return AppRun.open(next);
    }

    /** Clicks the home page's button, submits on the confirm page it opens, and waits for that page to close. */
    private static Activity repay(MainActivity main, int button, int type, int submit) {
        main.findViewById(button).performClick();
        Activity affirm = opened(main, type);
        affirm.findViewById(submit).performClick();
        assertTrue("repayment not accepted", AppRun.pumpUntil(affirm::isFinishing, 10000));
        // Let the home reload the page sent on closing answer first: its reply, older than the next one, must not land last.
        AppRun.pumpUntil(() -> false, 1000);
        return affirm;
    }

    /** The text shows the due date of the instalment the server's home reply shows. */
    private static void showsDueDate(CharSequence shown, String phone) {
        String due = server.user(phone).getJSONObject("home").getJSONObject("repayment").getString("expecttime");
        assertTrue(shown + " has no " + due, shown.toString().contains(due));
    }

    @Test
    public void repayTheCurrentInstalment() {
        String phone = "13860000011";
        MainActivity main = home(phone, 5000, () -> server.addLoan(phone, 3000, 3, false), R.id.tv_due_time);
        String amount = ((TextView) main.findViewById(R.id.tv_top_status)).getText().toString();
        assertTrue(amount, amount.matches("本期应还金额：[1-9][0-9]*\\.[0-9]{2}元"));
        showsDueDate(((TextView) main.findViewById(R.id.tv_due_time)).getText(), phone);
        showsDueDate(AppRun.texts(repay(main, R.id.tv_repayment, 29, R.id.fragment_overdue_affirm)).toString(), phone);
        assertTrue("no repayment-processing page", shows(main, R.id.tv_account_periods_num));
        server.settleRepayment(phone, true);
        reloadHome();
        assertTrue("no period-done page", shows(main, R.id.tv_overdue_periods_num));
        String shown = AppRun.texts(main).toString();
        assertTrue(shown, shown.contains("第2期/共3期") && shown.matches(".*还有[1-9][0-9]*天.*"));
    }

    @Test
    public void repayOverdueThenRepayAll() {
        String phone = "13860000012";
        server.setTokenTtlMillis(1000L * 24 * 3600 * 1000);
        try {
            MainActivity main = home(phone, 5000, () -> {
                server.addLoan(phone, 3000, 3, false);
                server.advanceDays(35);
            }, R.id.tv_overdue_repay);
            showsDueDate(((TextView) main.findViewById(R.id.tv_overdue_due_time)).getText(), phone);
            repay(main, R.id.tv_overdue_repay, 30, R.id.fragment_overdue_affirm);
            server.settleRepayment(phone, true);
            reloadHome();
            assertTrue("overdue instalment not cleared", shows(main, R.id.tv_due_time));

            server.advanceDays(30);
            reloadHome();
            assertTrue(shows(main, R.id.tv_overdue_repay_all));
            main.findViewById(R.id.tv_overdue_repay_all).performClick();
            Activity all = opened(main, 31);
            all.findViewById(R.id.tv_modify).performClick(); // change the card, then pay off with it
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            new BankUserRrecord(UserContext.getUser().getAccountId(), "ICBC", "6222020000000099", "工商银行", 1, "", "").save();
            shadowOf(all).receiveResult(shadowOf(all).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("isSuccess", true));
            assertTrue(AppRun.texts(all).toString().contains("尾号0099"));
            all.findViewById(R.id.tv_repayment_all).performClick();
            assertTrue("repayment not accepted", AppRun.pumpUntil(all::isFinishing, 10000));
            AppRun.pumpUntil(() -> false, 1000);
            server.settleRepayment(phone, true);
            reloadHome();
            assertTrue("loan not paid off: " + AppRun.texts(main), shows(main, R.id.tv_look_my_limit));
        } finally {
            server.advanceDays(-65);
            server.setTokenTtlMillis(7L * 24 * 3600 * 1000);
        }
    }

    @Test
    public void progressDetailsListTheLoanEvents() {
        String phone = "13860000013";
        MainActivity main = home(phone, 5000, () -> server.addLoan(phone, 3000, 3, false), R.id.tv_due_time);
        main.findViewById(R.id.tv_view_progress).performClick();
        Activity progress = opened(main, 22);
        RecyclerView list = progress.findViewById(R.id.rv_progress);
        assertTrue(AppRun.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));
        String shown = AppRun.texts(progress).toString();
        assertTrue(shown, shown.contains("放款成功") && shown.contains("3000"));
    }
}
