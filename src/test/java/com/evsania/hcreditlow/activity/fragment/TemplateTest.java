package com.evsania.hcreditlow.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.AddressUserRecord;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.dao.ContactRecord;
import com.evsania.hcreditlow.dao.IDCardUserRecord;
import com.evsania.hcreditlow.dao.MediaRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The application status page (TemplateActivity, createFragment 14): a row per step, submit; the Lkl variant. */
@RunWith(RobolectricTestRunner.class)
public class TemplateTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void reset() {
        UserContext.logout();
        ConfigStore.getInstance().clear();
        ConfigManager.put("loan_product_type", "1");
    }

    @After
    public void product() {
        AppRun.server().setProductType("1");
    }

    /** Steps 1-4 done (their own screens are tested elsewhere): the server's state and the records those screens keep. */
    public static void stepsDone(String phone, int... steps) {
        AppRun.server().completeSteps(phone, steps);
        String id = UserContext.getUser().getAccountId();
        for (int step : steps) {
            switch (step) {
                case 1: new IDCardUserRecord(id, "110101199001011234", "张三", 1, "", "").save(); break;
                case 2: new BankUserRrecord(id, "ICBC", "6222020200112233445", "工商银行", 1, "", "").save(); break;
                case 3: new AddressUserRecord(id, "110101", "110100", "110000", "某路1号", 1).save(); break;
                case 4: new ContactRecord(id, "李四", "13900000000", 4).save(); break;
                default:
                    MediaRecord video = new MediaRecord(id, "m1", 2, AppRun.server().baseUrl() + "/file/thumb/m1");
                    video.mediathumurl = video.mediaurl;
                    video.save();
                    break;
            }
        }
    }

    private static ActivityController<TemplateActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class);
        intent.putExtra("FRAGMNET_TYPE", 14);
        ActivityController<TemplateActivity> c = Robolectric.buildActivity(TemplateActivity.class, intent).setup();
        AppRun.pumpUntil(() -> false, 200);
        return c;
    }

    private static int homeStatus(String phone) {
        return AppRun.server().user(phone).getJSONObject("home").getIntValue("status");
    }

    @Test
    public void rowsOpenTheUnfinishedStepThenSubmitMovesTheHomeOn() {
        String phone = "13850000021";
        AppRun.login(phone);
        stepsDone(phone, 1, 2, 3, 4);
        ActivityController<TemplateActivity> c = open();
        TemplateActivity page = c.get();
        assertEquals(Arrays.asList(2, 2, 2, 2, 0), ConfigStore.getInstance().get("TEMPLATE_STATUS_FLAGS"));
        page.findViewById(R.id.tv_submit).performClick(); // the video is missing: its step opens
        Intent step = shadowOf(page).getNextStartedActivity();
        assertEquals(ArchivesActivity.class.getName(), step.getComponent().getClassName());
        assertEquals(16, step.getIntExtra("FRAGMNET_TYPE", -1));
        assertEquals(2, homeStatus(phone));

        stepsDone(phone, 5);
        c.pause().resume(); // back from the step
        assertEquals(Arrays.asList(2, 2, 2, 2, 2), ConfigStore.getInstance().get("TEMPLATE_STATUS_FLAGS"));
        page.findViewById(R.id.tv_submit).performClick();
        assertTrue("not submitted", AppRun.pumpUntil(page::isFinishing, 10000));
        assertEquals(3, homeStatus(phone));
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("com.evsania.hcreditlow.HOME_UPDATE_STATUS", update.getAction());

        page = open().get(); // a second submit is refused by the server
        page.findViewById(R.id.tv_submit).performClick();
        AppRun.pumpUntil(() -> "申请已提交".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lklHasNoVideoStepButNeedsTheAgreement() {
        String phone = "13850000022";
        AppRun.server().setProductType("2");
        AppRun.login(phone); // login resets the product to "1"; the init reply of the next start names "2":
        ConfigManager.put("loan_product_type", "2");
        stepsDone(phone, 1, 2, 3, 4);
        TemplateActivity page = open().get();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Template4LklFragment);
        page.findViewById(R.id.tv_submit).performClick();
        assertEquals(page.getString(R.string.template_fragment_accept_the_agreement_hint_lkl), ShadowToast.getTextOfLatestToast());
        ((CheckBox) page.findViewById(R.id.archive_agree_checkbox)).setChecked(true);
        page.findViewById(R.id.tv_submit).performClick();
        assertTrue("not submitted", AppRun.pumpUntil(page::isFinishing, 10000));
        assertEquals(3, homeStatus(phone));
    }
}
