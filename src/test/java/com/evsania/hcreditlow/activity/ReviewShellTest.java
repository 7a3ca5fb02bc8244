package com.evsania.hcreditlow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.CreditGuideFragment;
import com.evsania.hcreditlow.activity.fragment.tab.LoanAccountStatFragment;
import com.evsania.hcreditlow.model.CreditGuideInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The review shell the splash opens while the server says the app is auditing. */
@RunWith(RobolectricTestRunner.class)
public class ReviewShellTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** The splash with auditing on, and the shell it opens. */
    private LoanHomeActivity openShell() {
        AppRun.server().setAuditing(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent next = AppRun.nextStarted(init, 20000);
        assertNotNull("the splash opened no screen", next);
        assertEquals(LoanHomeActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.open(next);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void creditTestShowsItsResultOnTheHomeTab() {
        LoanHomeActivity shell = openShell();
        assertEquals(View.GONE, shell.findViewById(R.id.ll_credit_result).getVisibility());
        shell.findViewById(R.id.btn_test_credit).performClick();
        Intent form = shadowOf(shell).getNextStartedActivity();
        assertEquals(ArchivesActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(41, form.getIntExtra("FRAGMNET_TYPE", -1));
        Activity archives = AppRun.open(form);
        type(archives, R.id.et_username, "张三");
        type(archives, R.id.et_idcard, "110101199001011234");
        type(archives, R.id.et_phone, "12345");
        type(archives, R.id.et_salary, "8000");
        type(archives, R.id.et_company, "某公司");
        type(archives, R.id.et_address, "北京市");

        // a wrong phone number: a toast, the form stays open and the home tab keeps its button
        archives.findViewById(R.id.btn_credit_test).performClick();
        AppRun.pumpUntil(() -> false, 200);
        assertEquals(archives.getString(R.string.register_activity_mobile_error), ShadowToast.getTextOfLatestToast());
        assertFalse(archives.isFinishing());
        assertEquals(View.GONE, shell.findViewById(R.id.ll_credit_result).getVisibility());

        type(archives, R.id.et_phone, "13810000801");
        archives.findViewById(R.id.btn_credit_test).performClick();
        assertTrue(AppRun.pumpUntil(() -> shell.findViewById(R.id.ll_credit_result).getVisibility() == View.VISIBLE, 3000));
        assertTrue(archives.isFinishing());
        assertEquals(View.GONE, shell.findViewById(R.id.btn_test_credit).getVisibility());
    }

    @Test
    public void aGuideArticleOpensWithItsText() {
        LoanHomeActivity shell = openShell();
        RecyclerView list = shell.findViewById(R.id.rv_credit_guide);
        assertTrue(list.getAdapter().getItemCount() > 1);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertNotNull("the guide list shows no second article", second);
        String title = ((TextView) second.itemView.findViewById(R.id.tv_guide_title)).getText().toString();
        second.itemView.performClick();

        Intent article = shadowOf(shell).getNextStartedActivity();
        assertEquals(ArchivesActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(43, article.getIntExtra("FRAGMNET_TYPE", -1));
        assertEquals(title, ((CreditGuideInfo) article.getSerializableExtra("data")).getTitle());
        Activity page = AppRun.open(article);
        assertTrue(((ArchivesActivity) page).getSupportFragmentManager().findFragmentById(R.id.container) instanceof CreditGuideFragment);
        assertEquals(title, text(page, R.id.credit_guide_title));
        assertTrue(text(page, R.id.credit_guide_content).length() > 0);
    }

    @Test
    public void budgetBookSumsTheMonth() {
        LoanHomeActivity shell = openShell();
        shell.findViewById(R.id.rl_open_box).performClick();
        AppRun.pumpUntil(() -> false, 200);
        type(shell, R.id.et_traffic, "300");
        type(shell, R.id.et_live, "1200");
        type(shell, R.id.et_hospital, "0");
        type(shell, R.id.et_social, "500");
        type(shell, R.id.et_other, "200");
        type(shell, R.id.et_other_income, "1000");

        // one income left blank: a toast and no summary
        shell.findViewById(R.id.btn_account_stat).performClick();
        AppRun.pumpUntil(() -> false, 200);
        assertEquals("请输入工资收入!", ShadowToast.getTextOfLatestToast());
        assertNotNull(shell.findViewById(R.id.btn_account_stat));

        type(shell, R.id.et_salary_income, "5000");
        shell.findViewById(R.id.btn_account_stat).performClick();
        assertTrue(AppRun.pumpUntil(() -> shell.getSupportFragmentManager().findFragmentById(R.id.frame_home)
                instanceof LoanAccountStatFragment, 3000));
        assertEquals("3800.00", text(shell, R.id.tv_total_money));
        assertEquals("-1200.00", text(shell, R.id.tv_live));
        assertEquals("+5000.00", text(shell, R.id.tv_salary_income));
    }
}
