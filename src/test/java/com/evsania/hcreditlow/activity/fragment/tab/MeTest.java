package com.evsania.hcreditlow.activity.fragment.tab;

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
import android.graphics.Bitmap;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.config.UserContext;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The Me tab when logged in: profile and avatar (album, crop, upload, set). */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void reset() {
        UserContext.logout();
    }

    public static MainActivity openMeTab() {
        MainActivity main = openMain();
        main.onTabSelected(4);
        AppRun.pumpUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_home) instanceof MeFragment, 3000);
        return main;
    }

    public static MainActivity openMain() {
        AppRun.mainOnTop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.pumpUntil(() -> false, 300);
        return main;
    }

    public static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void avatarFromAlbumIsCroppedUploadedAndSet() throws Exception {
        String phone = "13880001701";
        AppRun.login(phone);
        MainActivity main = openMeTab();
        assertEquals("138****1701", ((TextView) main.findViewById(R.id.tv_my_user_name)).getText().toString());

        main.findViewById(R.id.iv_me_icon).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        findText(options.getWindow().getDecorView(), "从相册选择").performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "me.png");
        Bitmap bmp = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        findText(cropper.getWindow().getDecorView(), "确定").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        assertTrue(AppRun.pumpUntil(() -> AppRun.server().user(phone).getString("headimgId") != null
                && "头像修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        String id = AppRun.server().user(phone).getString("headimgId");
        assertEquals(id, UserContext.getUser().getHeadimgId());
        Bitmap stored = android.graphics.BitmapFactory.decodeByteArray(AppRun.server().fileBytes(id), 0, AppRun.server().fileBytes(id).length);
        assertEquals(480, stored.getWidth());

        // the camera option: the photo comes back in the file handed to the camera, then is cropped
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(capture, camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_me_icon).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
        Intent shot = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        Intent crop2 = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(output, crop2.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }
}
