package com.evsania.hcreditlow.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.InitActivity;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.activity.SecurityActivity;
import com.evsania.hcreditlow.config.UserContext;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Bank cards: list, change the debit card, add a credit card, repayment day, unbind. */
@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {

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
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        AppRun.mainOnTop();
    }

    /** The splash (bank dictionaries), an approved borrower with one debit and one credit card, then Me -> my cards. */
    private Activity cardList(String phone, int extraCredits) {
        AppRun.nextStarted(Robolectric.buildActivity(InitActivity.class).setup().get(), 20000);
        AppRun.login(phone);
        AppRun.server().borrower(phone, "110101199001011234", 5000);
        for (int i = 0; i < extraCredits; i++) AppRun.server().addCard(phone, 2, "43674200000" + i + "0" + phone.substring(7));
        MainActivity main = AppRun.open(new Intent(app, MainActivity.class));
        main.onTabSelected(4);
        AppRun.pumpUntil(() -> main.findViewById(R.id.me_fragment_card) != null, 5000);
        main.findViewById(R.id.me_fragment_card).performClick();
        Activity list = AppRun.open(AppRun.nextStarted(main, 3000));
        assertTrue(AppRun.pumpUntil(() -> credits(list) == 1 + extraCredits, 10000));
        return list;
    }

    private static int credits(Activity list) {
        ListView lv = list.findViewById(R.id.credit_list_view);
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    private static View row(Activity list, int listId, int i) {
        ListView lv = list.findViewById(listId);
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Opens what the list started, lets the user act on it, then hands its result back to the list. */
    private Activity child(Activity list) {
        return AppRun.open(AppRun.nextStarted(list, 3000));
    }

    private static void returnResult(Activity list, Activity child) {
        assertTrue("screen stayed open: " + ShadowToast.getTextOfLatestToast(), AppRun.pumpUntil(child::isFinishing, 10000));
        shadowOf(list).receiveResult(new Intent(list, ArchivesActivity.class), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void okPopup(int pickerButton) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(pickerButton).performClick();
    }

    @Test
    public void changeDebitAddCreditChangeRepayDayAndUnbind() {
        String phone = "13870000401";
        Activity list = cardList(phone, 0);
        assertTrue(((TextView) row(list, R.id.bank_list_view, 0).findViewById(R.id.tv_bank_number)).getText().toString().endsWith("0401"));

        // change the debit card
        row(list, R.id.bank_list_view, 0).findViewById(R.id.rl_item_bg).performClick();
        Activity debit = child(list);
        ((TextView) debit.findViewById(R.id.bank_binding_fragment_card_number)).setText("6228480000005678");
        debit.findViewById(R.id.bank_bind_fragment_picker_bank).performClick();
        TextView bank = debit.findViewById(R.id.bank_bind_fragment_picker_bank);
        assertTrue(AppRun.pumpUntil(() -> "农业银行".equals(bank.getText().toString()), 10000));
        debit.findViewById(R.id.bank_bind_fragment_picker_city).performClick();
        okPopup(R.id.picker_ok);
        debit.findViewById(R.id.bank_bind_fragment_save).performClick();
        returnResult(list, debit);
        assertTrue(AppRun.pumpUntil(() -> ((TextView) row(list, R.id.bank_list_view, 0).findViewById(R.id.tv_bank_name)).getText().toString().contains("农业银行"), 10000));

        // add a credit card: number, bank, validity (next year), repayment day
        list.findViewById(R.id.tv_add_credit).performClick();
        Activity add = child(list);
        fillCredit(add, "4270180000001234", 20);
        add.findViewById(R.id.add_credit_card_button).performClick();
        returnResult(list, add);
        assertTrue(AppRun.pumpUntil(() -> credits(list) == 2, 10000));

        // the new card's detail: change its repayment day, then unbind it
        int added = ((TextView) row(list, R.id.credit_list_view, 0).findViewById(R.id.tv_bank_number)).getText().toString().endsWith("1234") ? 0 : 1;
        row(list, R.id.credit_list_view, added).findViewById(R.id.rl_item_bg).performClick();
        Activity detail = child(list);
        TextView day = detail.findViewById(R.id.tv_change_date);
        assertEquals("每月20日", day.getText().toString());
        day.performClick();
        clickDay(5);
        assertTrue(AppRun.pumpUntil(() -> "每月5日".equals(day.getText().toString()), 10000));
        detail.findViewById(R.id.tv_relieve_bind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        returnResult(list, detail);
        assertTrue(AppRun.pumpUntil(() -> credits(list) == 1, 10000));
    }

    /** Fills the credit-card form: number (its bank looked up), validity next year, repayment day. */
    private void fillCredit(Activity add, String number, int day) {
        ((TextView) add.findViewById(R.id.et_credit_card)).setText(number);
        add.findViewById(R.id.bank_bind_fragment_picker_bank).performClick();
        TextView creditBank = add.findViewById(R.id.bank_bind_fragment_picker_bank);
        assertTrue(AppRun.pumpUntil(() -> creditBank.getText().length() > 0, 10000));
        add.findViewById(R.id.bank_bind_fragment_picker_validity).performClick();
        PopupWindow date = shadowOf(app).getLatestPopupWindow();
        ((kankan.wheel.widget.WheelView) date.getContentView().findViewById(R.id.picker_year_wheel)).setCurrentItem(1);
        okPopup(R.id.picker_ok);
        add.findViewById(R.id.tv_select_due_date).performClick();
        clickDay(day);
    }

    private void clickDay(int day) {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        RecyclerView days = p.getContentView().findViewById(R.id.picker_date_list);
        AppRun.pumpUntil(() -> days.findViewHolderForAdapterPosition(0) != null, 2000);
        days.scrollToPosition(day - 1);
        AppRun.pumpUntil(() -> days.findViewHolderForAdapterPosition(day - 1) != null, 2000);
        days.findViewHolderForAdapterPosition(day - 1).itemView.findViewById(R.id.tv_date_text).performClick();
    }

    @Test
    public void aSixthCreditCardIsRefused() {
        String phone = "13870000402";
        Activity list = cardList(phone, 4);
        assertFalse(list.findViewById(R.id.ll_add_credit_wrap).isShown());
        // the loan confirmation's "add a credit card" route still opens the form: the server refuses a sixth
        Activity add = AppRun.open(new Intent(app, SecurityActivity.class).putExtra("FRAGMNET_TYPE", 11));
        fillCredit(add, "4270180000009999", 8);
        add.findViewById(R.id.add_credit_card_button).performClick();
        assertTrue(AppRun.pumpUntil(() -> "最多绑定5张信用卡".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(add.isFinishing());
    }
}
