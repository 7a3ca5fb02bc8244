package com.evsania.hcreditlow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.tab.MeTest;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

/** Web pages with the hsinaif:// bridge, photo upload into a page, share, save picture, WeChat return. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void start() {
        UserContext.logout();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // earlier screens' starts
        Activity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertNotNull(AppRun.nextStarted(splash, 20000)); // the init reply gave the page URLs
    }

    /** The disclaimer page from the about screen, as a user opens it. */
    private static WebActivity openPage() {
        Activity about = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("FRAGMNET_TYPE", 18));
        about.findViewById(R.id.item_statement).performClick();
        return AppRun.open(AppRun.nextStarted(about, 2000));
    }

    private static void navigate(WebActivity page, String url) {
        WebView web = page.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        AppRun.pumpUntil(() -> false, 300);
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.header_title)).getText().toString();
    }

    @Test
    public void pageOpensAndBridgeActionsReachTheirScreens() throws Exception {
        AppRun.login("13880001801");
        WebActivity page = openPage();
        assertEquals(page.getString(R.string.more_statement_lable), title(page));
        navigate(page, "hsinaif://refreshWeb");
        String loaded = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(ConfigManager.getString("disclaimer_url") + "?token=" + UserContext.getUser().getToken()));
        assertTrue(loaded, loaded.contains("&appVersion=1.0.0&"));
        HttpURLConnection c = (HttpURLConnection) new URL(loaded).openConnection();
        assertEquals(200, c.getResponseCode()); // the backend replacement serves the page

        navigate(page, "hsinaif://openError");
        navigate(page, "hsinaif://loadingClose");
        assertFalse("the error panel stays over the page", page.findViewById(R.id.load_error_view).isShown());
        navigate(page, "hsinaif://setTitle?title=" + Uri.encode("新标题"));
        assertEquals("新标题", title(page));
        navigate(page, "hsinaif://toFeedback");
        assertEquals(19, AppRun.nextStarted(page, 1000).getIntExtra("FRAGMNET_TYPE", 0));
        String help = ConfigManager.getString("helper_center_url");
        navigate(page, "hsinaif://openWin?url=" + Uri.encode(help) + "&title=" + Uri.encode("帮助中心"));
        Intent win = AppRun.nextStarted(page, 1000);
        assertEquals(WebActivity.class.getName(), win.getComponent().getClassName());
        assertEquals(help, win.getStringExtra("url"));
        assertEquals("帮助中心", title(AppRun.open(win)));

        // the full-screen overlay closes itself and the page behind it with closeBackItem
        navigate(page, "hsinaif://openFullWin?url=" + Uri.encode(help));
        Intent full = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(FullScreenTransWebView.class.getName(), full.getComponent().getClassName());
        FullScreenTransWebView overlay = Robolectric.buildActivity(FullScreenTransWebView.class, full).setup().get();
        WebView overlayWeb = overlay.findViewById(R.id.web_view);
        shadowOf(overlayWeb).getWebViewClient().shouldOverrideUrlLoading(overlayWeb, "hsinaif://checkVersion");
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        assertTrue("the overlay's version check never finished", AppRun.pumpUntil(() -> !checking.isShowing(), 5000));
        shadowOf(overlayWeb).getWebViewClient().shouldOverrideUrlLoading(overlayWeb, "hsinaif://closeBackItem");
        assertTrue(overlay.isFinishing());
        shadowOf(page).receiveResult(full, shadowOf(overlay).getResultCode(), shadowOf(overlay).getResultIntent());
        assertTrue(page.isFinishing());

        // the full-screen flag (the withdraw page's) drops the title bar
        Activity full2 = AppRun.open(new Intent(page, WebActivity.class).putExtra("url", help).putExtra("isfull", true));
        assertEquals(android.view.View.GONE, full2.findViewById(R.id.layout_title_root).getVisibility());

        UserContext.logout();
        WebActivity loggedOut = openPage();
        navigate(loggedOut, "hsinaif://login");
        Intent login = AppRun.nextStarted(loggedOut, 1000);
        assertTrue(login.getComponent().getClassName().endsWith("LoginActivity")
                || login.getComponent().getClassName().endsWith("RegisterActivity"));
    }

    @Test
    public void leavingRightAfterAReloadDoesNotCrash() {
        for (Class<? extends Activity> cls : List.of(WebActivity.class, FullScreenTransWebView.class)) {
            ActivityController<? extends Activity> page = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)
                    .putExtra("url", ConfigManager.getString("helper_center_url"))).setup();
            page.get().findViewById(R.id.click_to_reload).performClick();
            page.pause().stop().destroy(); // within the reload's 500 ms delay
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void bankCardStepHandsTheNewCardBackToThePage() {
        AppRun.login("13880001802");
        WebActivity page = openPage();
        navigate(page, "hsinaif://modifyBankCard?callbackname=onCard");
        org.robolectric.shadows.ShadowActivity.IntentForResult step = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ArchivesActivity.class.getName(), step.intent.getComponent().getClassName());
        assertEquals(101, step.intent.getIntExtra("FRAGMNET_TYPE", 0));
        // what the step leaves when the card is bound: the card stored for the account, isSuccess in the result
        new BankUserRrecord(UserContext.getUser().getAccountId(), "ICBC", "6222020000001802", "工商银行", 1, "广东", "深圳").save();
        shadowOf(page).receiveResult(step.intent, Activity.RESULT_OK, new Intent().putExtra("isSuccess", true));
        String js = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:sendData(") && js.contains("工商银行") && js.endsWith(",onCard)"));
    }

    @Test
    public void withdrawFromThePageWithNoCreditCardChosenSaysSo() {
        String phone = "13880001803";
        AppRun.login(phone);
        WebActivity page = openPage();
        ConfigStore.getInstance().put("WITHDRAWAL_BANKID", "1"); // as the Lkl withdraw page leaves it
        navigate(page, "hsinaif://sendCode?callbackname=onCode");
        assertTrue(AppRun.pumpUntil(() -> AppRun.server().lastSmsCode(phone) != null, 5000));
        navigate(page, "hsinaif://withdrawMoney?borrowMoney=1000&periods=3&email=a@b.cn&smsCode=" + AppRun.server().lastSmsCode(phone));
        assertTrue(AppRun.pumpUntil(() -> page.getString(R.string.replace_credit_null_tip).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void photoPickedForThePageIsHandedToIt() throws Exception {
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        Activity about = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("FRAGMNET_TYPE", 18));
        about.findViewById(R.id.item_statement).performClick();
        ActivityController<WebActivity> screen = Robolectric.buildActivity(WebActivity.class, AppRun.nextStarted(about, 2000)).setup();
        WebActivity page = screen.get();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "card.jpg"))) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        WebView web = page.findViewById(R.id.web_view);
        final Uri[][] given = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> given[0] = value;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        // the user grants the permission: the system dialog pauses the page, the result starts the picker, the page resumes
        screen.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        page.onRequestPermissionsResult(100, asked, new int[]{0, 0});
        screen.resume();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick;
        do pick = shadowOf(page).getNextStartedActivityForResult(); while (pick.requestCode == 100);
        assertEquals(233, pick.requestCode);

        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        ListView list = findList(picker.getWindow().getDecorView());
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertNotNull("the page got no photo", given[0]);
        assertEquals(1, given[0].length);
        assertTrue(given[0][0].toString(), given[0][0].toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void shareFailsAsTheServiceIsAbsentCopyAndSavePictureWork() {
        WebActivity page = openPage();
        String link = ConfigManager.getString("helper_center_url");
        String share = "hsinaif://share?title=" + Uri.encode("有还呗") + "&message=" + Uri.encode("来借钱") + "&url=" + Uri.encode(link);
        navigate(page, share);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_wechat).performClick();
        assertTrue(AppRun.pumpUntil(() -> page.getString(R.string.ssdk_oks_share_failed).equals(ShadowToast.getTextOfLatestToast()), 2000));
        navigate(page, share);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_copy).performClick();
        assertEquals(link, ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        String image = AppRun.server().baseUrl() + "/img/advert/banner.png";
        navigate(page, "hsinaif://downPic?url=" + Uri.encode(image) + "&title=" + Uri.encode("保存到相册")
                + "&message=" + Uri.encode("已保存到相册") + "&error=" + Uri.encode("保存失败"));
        Dialog save = ShadowDialog.getLatestDialog();
        assertEquals("保存到相册", ((TextView) save.findViewById(R.id.dialog_save_picture)).getText().toString());
        save.findViewById(R.id.dialog_save_picture).performClick();
        assertTrue(AppRun.pumpUntil(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()), 5000));
        File[] saved = new File(AppSettings.StoragePaths.dcimDir).listFiles((d, n) -> n.startsWith("IMG_"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void weChatReturnOpensTheApp() {
        Intent fromWeChat = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WechatHandlerActivity.EXTRA_REQUEST, "get");
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        Intent launch = shadowOf(entry).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }
}
