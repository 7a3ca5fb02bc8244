package com.evsania.hcreditlow.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.BankORCResultActivity;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.service.DeviceService;
import com.turui.bank.ocr.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Open-account steps after the ID card: debit card (ArchivesActivity 9: the OCR scan behind the engine's licence check,
 * which refuses, or the typed number; getBankInfo, bank, open city, saveBank), basic info (13: area pickers, company,
 * phone, income, GPS; saveAddress) and emergency contacts (15: three picks from the phone book; saveContact).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountStepsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ArchivesActivity> page;

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void reset() {
        UserContext.logout();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
    }

    @After
    public void close() {
        if (page != null) page.pause().stop().destroy();
    }

    /** The step page as the previous step opens it (OpenAccountFlagLinearLayout): from 1, earlier steps done. */
    private Activity step(int type, Integer... status) {
        Intent intent = new Intent(app, ArchivesActivity.class);
        intent.putExtra("FRAGMNET_TYPE", type);
        intent.putExtra("from", 1);
        intent.putIntegerArrayListExtra("statusList", new ArrayList<>(Arrays.asList(status)));
        while (shadowOf(app).getNextStartedActivity() != null) ; // what the login left
        while (shadowOf(app).getNextStartedActivityForResult() != null) ;
        page = Robolectric.buildActivity(ArchivesActivity.class, intent).setup();
        AppRun.pumpUntil(() -> false, 500);
        return page.get();
    }

    /** OK on the picker popup the page just showed (its wheels as they stand). */
    private void pickerOk() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.picker_ok).performClick();
    }

    /** Typing into a field: it has the focus while the text goes in (the page keeps the text on focus loss). */
    private static void type(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        assertTrue(field.requestFocus());
        AppRun.pumpUntil(() -> false, 100);
        field.setText(text);
    }

    private boolean startedForResult(Class<?> cls) {
        boolean found = false;
        for (ShadowActivity.IntentForResult s; (s = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            found |= cls.getName().equals(s.intent.getComponent().getClassName());
        }
        return found;
    }

    private Intent deviceServiceStarted(int doType) {
        Intent found = null;
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if (DeviceService.class.getName().equals(s.getComponent().getClassName()) && s.getIntExtra("do_type", 0) == doType) found = s;
        }
        return found;
    }

    private Intent nextStep(Activity a) {
        assertTrue("the step did not finish", AppRun.pumpUntil(a::isFinishing, 8000));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArchivesActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void debitCardScanRefusedThenTypedNumberSaved() {
        String phone = "13840000011";
        AppRun.login(phone);
        Activity a = step(9, 2, 0, 0, 0, 0);

        a.findViewById(R.id.iv_bank_binding_fragment_open_camera).performClick();
        assertEquals("OCR 引擎过期", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        shadowOf(a).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertFalse("a card was read without a started engine", startedForResult(BankORCResultActivity.class));

        TextView number = a.findViewById(R.id.bank_binding_fragment_card_number);
        number.setText("6222020012345678");
        assertEquals("6222 0200 1234 5678", number.getText().toString());
        a.findViewById(R.id.bank_bind_fragment_picker_bank).performClick();
        TextView bank = a.findViewById(R.id.bank_bind_fragment_picker_bank);
        assertTrue(AppRun.pumpUntil(() -> bank.getText().length() > 0, 5000));
        assertEquals("工商银行", bank.getText().toString());
        a.findViewById(R.id.bank_bind_fragment_picker_city).performClick();
        pickerOk();
        assertEquals("北京市 北京市", ((TextView) a.findViewById(R.id.bank_bind_fragment_picker_city)).getText().toString());
        a.findViewById(R.id.bank_bind_fragment_save).performClick();
        assertEquals(13, nextStep(a).getIntExtra("FRAGMNET_TYPE", 0));
        assertTrue(AppRun.server().user(phone).getJSONObject("home").getJSONObject("dataing").getBooleanValue("isBankFinish"));
        assertEquals("6222020012345678", AppRun.server().user(phone).getJSONObject("home").getJSONObject("withDrawal").getString("bankkNumber"));
    }

    @Test
    public void creditCardRefusedAsDebitCard() {
        AppRun.login("13840000012");
        Activity a = step(9, 2, 0, 0, 0, 0);
        ((TextView) a.findViewById(R.id.bank_binding_fragment_card_number)).setText("6253300012345678");
        a.findViewById(R.id.bank_bind_fragment_picker_bank).performClick();
        String tip = a.getString(R.string.bank_card_info_bank_class_tips);
        assertTrue(AppRun.pumpUntil(() -> tip.equals(ShadowToast.getTextOfLatestToast()), 5000));
        a.findViewById(R.id.bank_bind_fragment_save).performClick();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        AppRun.pumpUntil(() -> false, 500);
        assertFalse(a.isFinishing());
    }

    @Test
    public void basicInfoWithPickersAndGps() {
        String phone = "13840000013";
        AppRun.login(phone);
        Activity a = step(13, 2, 2, 0, 0, 0);
        assertNotNull("no GPS collection started", deviceServiceStarted(8));

        a.findViewById(R.id.basic_fragment_live_city_picker).performClick();
        pickerOk();
        type(a, R.id.basic_fragment_my_address, "长安街1号院2号楼");
        a.findViewById(R.id.basic_fragment_my_work_city_picker).performClick();
        pickerOk();
        type(a, R.id.basic_fragment_my_work_address, "建国路88号A座10层");
        type(a, R.id.basic_fragment_company_name, "北京某某科技有限公司");
        a.findViewById(R.id.basic_fragment_company_phone).performClick();
        PopupWindow phonePopup = shadowOf(app).getLatestPopupWindow();
        ((TextView) phonePopup.getContentView().findViewById(R.id.picker_phone_area)).setText("010");
        ((TextView) phonePopup.getContentView().findViewById(R.id.picker_phone_number)).setText("88886666");
        pickerOk();
        a.findViewById(R.id.basic_fragment_income_picker).performClick();
        pickerOk();
        assertEquals("北京市 北京市 东城区", ((TextView) a.findViewById(R.id.basic_fragment_live_city_picker)).getText().toString());
        assertEquals("010-88886666", ((TextView) a.findViewById(R.id.basic_fragment_company_phone)).getText().toString());
        assertEquals("3000元以下", ((TextView) a.findViewById(R.id.basic_fragment_income_picker)).getText().toString());

        a.findViewById(R.id.base_info_fragment_save).performClick();
        assertEquals(15, nextStep(a).getIntExtra("FRAGMNET_TYPE", 0));
        assertTrue(AppRun.server().user(phone).getJSONObject("home").getJSONObject("dataing").getBooleanValue("isAddressFinish"));
    }

    /** The phone book: each picked contact's URI answers its name and number. */
    public static class PhoneBook extends AppRun.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            String id = uri.getLastPathSegment();
            c.addRow(new Object[]{"联系人" + id, "139 1234 56" + id});
            return c;
        }
    }

    @Test
    public void contactsPickedAndSaved() {
        String phone = "13840000014";
        AppRun.login(phone);
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        Activity a = step(15, 2, 2, 2, 0, 0);
        int[] fields = {R.id.contact_fragment_my_family_phone, R.id.contact_fragment_my_friend_phone, R.id.contact_fragment_my_colleague_phone};
        for (int i = 0; i < 3; i++) {
            a.findViewById(fields[i]).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            Intent collect = deviceServiceStarted(3);
            assertNotNull("no contacts collection started", collect);
            if (i == 0) Robolectric.buildService(DeviceService.class, collect).create().startCommand(0, 1);
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7" + i)));
        }
        assertEquals("13912345670", ((TextView) a.findViewById(R.id.contact_fragment_my_family_phone)).getText().toString());
        a.findViewById(R.id.contact_fragment_submit).performClick();
        assertNotNull(nextStep(a));
        assertTrue("the phone book was not uploaded", AppRun.pumpUntil(() -> AppRun.server().received("record").stream()
                .anyMatch(r -> "3".equals(r.get("type")) && r.get("records").contains("联系人")), 5000));
        assertTrue(AppRun.server().user(phone).getJSONObject("home").getJSONObject("dataing").getBooleanValue("isContactFinish"));
    }
}
