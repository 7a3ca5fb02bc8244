package com.evsania.hcreditlow.activity.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.activity.fragment.TemplateTest;
import com.evsania.hcreditlow.activity.fragment.VideoTest;
import com.evsania.hcreditlow.activity.fragment.WithdrawTest;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.ConfigStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Rejected application (status 5): the named step is shown, fixed through its own screen, and the application sent again. */
@RunWith(RobolectricTestRunner.class)
public class UnapprovedTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @After
    public void destroy() {
        new VideoTest().destroy();
    }

    @Before
    public void reset() {
        UserContext.logout();
        ConfigStore.getInstance().clear();
        VideoTest.device();
        AppRun.mainOnTop();
    }

    private static int homeStatus(String phone) {
        return AppRun.server().user(phone).getJSONObject("home").getIntValue("status");
    }

    @Test
    public void fixTheRejectedVideoAndApplyAgain() throws Exception {
        String phone = "13850000031";
        AppRun.login(phone);
        TemplateTest.stepsDone(phone, 1, 2, 3, 4, 5);
        AppRun.server().reject(phone, 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("the rejected step is not shown", AppRun.pumpUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_home) instanceof UnapprovedFragment
                && main.findViewById(R.id.rl_video_item) != null && main.findViewById(R.id.rl_video_item).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, main.findViewById(R.id.rl_id_card_item).getVisibility());
        assertFalse(main.findViewById(R.id.tv_apply_open_account).isEnabled());
        String rejection = "视频信息未通过审核，请重新填写";
        assertTrue(AppRun.texts(main).contains(rejection));

        main.findViewById(R.id.rl_video_item).performClick();
        Intent fix = shadowOf(main).getNextStartedActivity();
        assertEquals(ArchivesActivity.class.getName(), fix.getComponent().getClassName());
        assertEquals(16, fix.getIntExtra("FRAGMNET_TYPE", -1));
        assertEquals(Arrays.asList(2, 2, 2, 2, 3), fix.getIntegerArrayListExtra("statusList"));
        Activity page = VideoTest.open(fix);
        assertEquals("视频信息有误", ((TextView) page.findViewById(R.id.tv_video_fragment_failed)).getText().toString());
        page.findViewById(R.id.tv_submit).performClick(); // the rejected video as it stands
        assertEquals(page.getString(R.string.base_not_modify_tips), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.tv_video_fragment_take).performClick();
        Intent recorder = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(recorder, Activity.RESULT_OK, VideoTest.record(recorder));
        page.findViewById(R.id.tv_submit).performClick();
        assertTrue("the new video was not submitted", AppRun.pumpUntil(page::isFinishing, 15000));
        WithdrawTest.reloadHome();
        assertTrue(AppRun.pumpUntil(() -> main.findViewById(R.id.tv_apply_open_account).isEnabled(), 10000));
        assertFalse("the saved step still shows its rejection", AppRun.texts(main).contains(rejection));
        Intent template = shadowOf(page).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), template.getComponent().getClassName());

        Activity status = VideoTest.open(template);
        status.findViewById(R.id.tv_submit).performClick();
        assertTrue("not applied again", AppRun.pumpUntil(status::isFinishing, 10000));
        assertEquals(3, homeStatus(phone));
    }

    @Test
    public void lklSignsTheAgreementsAndOpensTheAccount() {
        String phone = "13850000032";
        AppRun.server().setProductType("2");
        try {
            AppRun.login(phone);
            com.evsania.hcreditlow.platform.base.config.ConfigManager.put("loan_product_type", "2"); // as the next start's init names it
            TemplateTest.stepsDone(phone, 1, 2, 3, 4);
            AppRun.server().forceStatus(phone, 20);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppRun.pumpUntil(() -> ((TextView) main.findViewById(R.id.archive_agree_checkbox_text)) != null
                    && ((TextView) main.findViewById(R.id.archive_agree_checkbox_text)).getText().toString().contains("借款协议"), 10000);
            assertEquals("同意《借款协议》", ((TextView) main.findViewById(R.id.archive_agree_checkbox_text)).getText().toString());
            main.findViewById(R.id.tv_apply_open_account).performClick();
            assertEquals(main.getString(R.string.template_fragment_accept_the_agreement_hint_lkl), ShadowToast.getTextOfLatestToast());
            main.findViewById(R.id.archive_agree_checkbox).performClick();
            main.findViewById(R.id.tv_apply_open_account).performClick();
            assertTrue("the account was not opened", AppRun.pumpUntil(() -> homeStatus(phone) == 3, 10000));
        } finally {
            AppRun.server().setProductType("1");
        }
    }
}
