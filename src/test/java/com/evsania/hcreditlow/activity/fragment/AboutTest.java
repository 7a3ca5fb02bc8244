package com.evsania.hcreditlow.activity.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.InitActivity;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.activity.fragment.tab.MeTest;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.ConfigStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** About (version check, optional and forced update, APK download) and feedback. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private static final byte[] APK = new byte[300 * 1024];

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void reset() {
        UserContext.logout();
        ConfigStore.getInstance().remove("IS_SYSTEM_UPDATE_SHOW");
        AppRun.server().setLatestVersion(0, null, false, null);
        AppRun.server().setForceMessage(null, null);
        ConfigStore.getInstance().remove("UPDATE_VERSION_INFO");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private static void splash() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // earlier screens' starts
        Activity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertNotNull(AppRun.nextStarted(splash, 20000));
    }

    private static Activity open(int type) {
        return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("FRAGMNET_TYPE", type));
    }

    private static Dialog checkVersion(Activity about) {
        ShadowDialog.reset();
        about.findViewById(R.id.item_version).performClick();
        AppRun.pumpUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null, 5000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void versionCheckSaysNewestThenOffersAndDownloadsTheUpdate() throws Exception {
        Activity about = open(18);
        about.findViewById(R.id.item_version).performClick();
        assertTrue(AppRun.pumpUntil(() -> "您已是最新版本，无需升级".equals(ShadowToast.getTextOfLatestToast()), 5000));

        AppRun.server().setLatestVersion(9999, "V9.9.9", false, "修复若干问题");
        AppRun.server().setApk(APK);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dialog offer = checkVersion(about);
        assertEquals("V9.9.9", ((TextView) offer.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.dialog_cancel).getVisibility());
        offer.findViewById(R.id.dialog_ok).performClick();

        File apk = new File(AppSettings.StoragePaths.upgradeDir, "LoanApp9999.apk");
        assertTrue("the APK was not downloaded", AppRun.pumpUntil(() -> apk.length() == APK.length, 10000));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertTrue(AppRun.pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000)); // the progress dialog
        assertEquals(0, shadowOf((NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        AppRun.server().setLatestVersion(9999, "V9.9.9", true, "必须升级");
        Activity about = open(18);
        Dialog forced = checkVersion(about);
        assertNotNull(forced);
        assertEquals(null, forced.findViewById(R.id.dialog_cancel));
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(forced.isShowing());
    }

    @Test
    public void startUpOffersTheUpdateAndASystemMessageBlocksTheApp() {
        AppRun.server().setLatestVersion(9999, "V9.9.9", true, "必须升级");
        splash();
        MeTest.openMain();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("V9.9.9", ((TextView) update.findViewById(R.id.dialog_title)).getText().toString());

        AppRun.server().setForceMessage("系统维护", "系统升级中，请稍后再来");
        ShadowDialog.reset();
        splash();
        MainActivity main = MeTest.openMain();
        Dialog blocking = ShadowDialog.getLatestDialog();
        assertEquals("系统升级中，请稍后再来", ((TextView) blocking.findViewById(R.id.dialog_message)).getText().toString());
        blocking.findViewById(R.id.dialog_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackNeedsATypeThenIsSent() {
        splash(); // the init reply fills the help types
        AppRun.login("13880001721");
        Activity about = open(18);
        about.findViewById(R.id.item_feed_bank).performClick();
        Activity feedback = AppRun.open(AppRun.nextStarted(about, 2000));

        ((TextView) feedback.findViewById(R.id.et_more_feed_back)).setText("还款页面打不开");
        ((TextView) feedback.findViewById(R.id.et_more_feed_contact_way)).setText("qq 12345");
        feedback.findViewById(R.id.tv_more_feed_back).performClick();
        assertEquals(feedback.getString(R.string.more_feed_back_type), ShadowToast.getTextOfLatestToast());

        feedback.findViewById(R.id.tv_feed_back_type).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        types.getContentView().findViewById(R.id.picker_ok).performClick();
        AppRun.pumpUntil(() -> false, 500);
        feedback.findViewById(R.id.tv_more_feed_back).performClick();
        assertTrue(AppRun.pumpUntil(feedback::isFinishing, 5000));
        java.util.Map<String, String> sent = AppRun.server().received("feedback").get(0);
        assertEquals("还款页面打不开", sent.get("suggestcontent"));
        assertEquals("qq 12345", sent.get("contactway"));
        assertEquals("1", sent.get("helptypeid"));
    }
}
