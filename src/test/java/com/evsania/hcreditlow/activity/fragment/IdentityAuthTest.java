package com.evsania.hcreditlow.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cytalin.liveness.sample.idcard_captor.SampleIdcardCaptorActivity;
import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.LivenessModelActivity;
import com.evsania.hcreditlow.activity.LivenessTakeFaceActivity;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.config.UserContext;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Identity step (ArchivesActivity 12): ID card front and back through the capture stand-in (pictures the tester puts in
 * the app's external files dir), upload and the server's OCR, liveness (LivenessModelActivity -> LivenessTakeFaceActivity),
 * name and number, saveCard with the liveness media id, then the next step.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityAuthTest {
    private final File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    private ActivityController<ArchivesActivity> page;
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void device() throws Exception {
        UserContext.logout();
        ConfigStore.getInstance().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppRun.mainOnTop();
        for (File f : dir.listFiles()) f.delete();
        picture("idcard_front_张三_110101199001011237.jpg");
        picture("idcard_back.jpg");
        picture("liveness_face.jpg");
    }

    @After
    public void close() {
        // Every live screen gets every reply: a finished page must not stay registered into the next test.
        if (page != null) page.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        AppRun.server().setProductType("1");
    }

    private void picture(String name) throws Exception {
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, name));
    }

    private Activity open(Intent intent) {
        page = Robolectric.buildActivity(ArchivesActivity.class, intent).setup();
        AppRun.pumpUntil(() -> false, 300);
        return page.get();
    }

    /** The capture screen the page just started takes its picture; the page resumes and uploads it. */
    private void capture(Activity a, int cardType) {
        Intent cap = shadowOf(a).getNextStartedActivity();
        assertEquals(SampleIdcardCaptorActivity.class.getName(), cap.getComponent().getClassName());
        assertEquals(cardType, cap.getIntExtra("card_type", 0));
        page.pause();
        assertTrue(Robolectric.buildActivity(SampleIdcardCaptorActivity.class, cap).setup().get().isFinishing());
        page.resume();
    }

    private void liveness(Activity a) {
        a.findViewById(R.id.rl_identity_auto_shoot_face_item).performClick();
        ShadowActivity.IntentForResult model = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LivenessModelActivity.class.getName(), model.intent.getComponent().getClassName());
        page.pause();
        Activity intro = Robolectric.buildActivity(LivenessModelActivity.class, model.intent).setup().get();
        Dialog cameraTip = ShadowDialog.getLatestDialog();
        if (cameraTip != null) cameraTip.dismiss();
        intro.findViewById(R.id.tv_btn_create).performClick();
        ShadowActivity.IntentForResult take = shadowOf(intro).getNextStartedActivityForResult();
        Activity face = Robolectric.buildActivity(LivenessTakeFaceActivity.class, take.intent).setup().get();
        assertTrue("liveness did not finish", AppRun.pumpUntil(face::isFinishing, 5000));
        shadowOf(intro).receiveResult(take.intent, shadowOf(face).getResultCode(), shadowOf(face).getResultIntent());
        assertTrue(intro.isFinishing());
        shadowOf(a).receiveResult(model.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        page.resume();
        AppRun.pumpUntil(() -> false, 300);
    }

    @Test
    public void borrowCaptureOcrLivenessAndSubmit() {
        String phone = "13840000001";
        AppRun.server().setProductType("2"); // a Lkl applicant: the app learns the product from the saved ID card
        AppRun.login(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.pumpUntil(() -> false, 1000);
        main.get().findViewById(R.id.tv_go_borrow).performClick();
        Intent step = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(12, step.getIntExtra("FRAGMNET_TYPE", 0));
        Activity a = open(step);

        a.findViewById(R.id.tv_bg_id_front_demo).performClick();
        capture(a, 272);
        TextView name = a.findViewById(R.id.real_name_fragment_name);
        TextView number = a.findViewById(R.id.real_name_fragment_id);
        assertTrue("no OCR result", AppRun.pumpUntil(() -> number.getText().length() > 0, 5000));
        assertEquals("张三", name.getText().toString());
        assertEquals("110101199001011237", number.getText().toString());
        capture(a, 273); // the page goes on to the back by itself
        AppRun.pumpUntil(() -> false, 1000);
        liveness(a);
        assertTrue(AppRun.texts(a).contains(a.getString(R.string.identity_auto_shoot_face_finish)));

        name.setText("张三丰");
        a.findViewById(R.id.real_name_fragment_save).performClick();
        assertTrue("saveCard did not finish the step", AppRun.pumpUntil(a::isFinishing, 8000));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArchivesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9, next.getIntExtra("FRAGMNET_TYPE", 0));
        assertEquals("张三丰", AppRun.server().user(phone).getString("realname"));
        assertEquals("110101199001011237", AppRun.server().user(phone).getString("idcard"));
        String account = AppRun.server().user(phone).getString("accountId");
        boolean faceUploaded = false;
        for (Map<String, String> up : AppRun.server().received("upload")) {
            faceUploaded |= account.equals(up.get("accountId")) && "1".equals(up.get("saveType")) && up.get("name").startsWith("LIVING_BODY_IMG_");
        }
        assertTrue("the liveness frame was not uploaded", faceUploaded);

        // the card step then offers the Lkl banks, and no video step is shown
        assertEquals("2", ConfigManager.getString("loan_product_type"));
        page.pause().stop().destroy();
        Activity card = open(next);
        RecyclerView banks = card.findViewById(R.id.bank_bind_fragment_banks_recycler);
        assertTrue("no banks", AppRun.pumpUntil(() -> banks.getAdapter() != null && banks.getAdapter().getItemCount() > 0, 10000));
        assertEquals(View.GONE, card.findViewById(R.id.tv_video_flag).getVisibility());
    }

    @Test
    public void badNameNumberOrMissingLivenessRefused() {
        String phone = "13840000002";
        AppRun.login(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchivesActivity.class);
        intent.putExtra("FRAGMNET_TYPE", 12);
        intent.putIntegerArrayListExtra("statusList", new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0)));
        Activity a = open(intent);
        TextView name = a.findViewById(R.id.real_name_fragment_name);
        TextView number = a.findViewById(R.id.real_name_fragment_id);
        a.findViewById(R.id.real_name_fragment_save).performClick();
        assertEquals(a.getString(R.string.idcard_front_tip), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tv_bg_id_front_demo).performClick();
        capture(a, 272);
        capture(a, 273);
        AppRun.pumpUntil(() -> number.getText().length() > 0, 5000);
        name.setText("张<😀>"); // symbols and emoji are dropped as typed, leaving one character
        assertEquals("张", name.getText().toString());
        a.findViewById(R.id.real_name_fragment_save).performClick();
        assertEquals(a.getString(R.string.idcard_idcard_name_text_error_2), ShadowToast.getTextOfLatestToast());
        name.setText("李四");
        a.findViewById(R.id.real_name_fragment_save).performClick();
        assertEquals(a.getString(R.string.identity_auto_take_face_hint_1), ShadowToast.getTextOfLatestToast());

        liveness(a);
        number.setText("11010119900101123"); // 17 digits: the server refuses it
        a.findViewById(R.id.real_name_fragment_save).performClick();
        assertTrue(AppRun.pumpUntil(() -> "请填写正确的姓名和身份证号".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertFalse(a.isFinishing());
        assertEquals("", AppRun.server().user(phone).getString("idcard"));
    }
}
