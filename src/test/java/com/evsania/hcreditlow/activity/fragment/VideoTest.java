package com.evsania.hcreditlow.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.activity.VideoRecordActivity;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.view.CameraSurfaceVideoPreview;
import com.evsania.hcreditlow.view.CountDownDialog;
import com.evsania.hcreditlow.view.UploadProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Video step: ArchivesActivity 16 -> VideoRecordActivity 17 (read, count down, record, play back) -> upload, saveMedia.
 * The camera, recorder and player are Robolectric's shadows: the test creates the surface, and because the shadow
 * recorder writes no file, it gives the file the recorder would write (at the recorder's own output path).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** Pages this test opened; destroyed after it, as the system does with finished ones. */
    static final java.util.List<ActivityController<? extends Activity>> opened = new java.util.ArrayList<>();

    @After
    public void destroy() {
        for (ActivityController<? extends Activity> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    /** AppRun.open, keeping the page's controller for destroy(). */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        opened.add(c);
        AppRun.pumpUntil(() -> false, 200);
        return c.get();
    }

    @Before
    public void reset() {
        UserContext.logout();
        device();
    }

    /** The device: a back and a front camera, a recorder profile, and a player that knows any file (12 s). */
    public static void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id; // 0 back, 1 front
            ShadowCamera.addCameraInfo(id, info);
        }
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(30, 2, 1_000_000, 30, 640, 480, 2, 2, 64000, 44100, 1, 1));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(12_000, 0));
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the recorder screen as the user does; returns its result intent. */
    public static Intent record(Intent recorderIntent) throws Exception {
        Activity rec = open(recorderIntent);
        CameraSurfaceVideoPreview preview = (CameraSurfaceVideoPreview) ((ViewGroup) rec.findViewById(R.id.surfaceView)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        TextView start = rec.findViewById(R.id.btn_videocapture_start);
        advance(6); // the read-aloud preview and its 5 s countdown
        assertEquals(rec.getString(R.string.video_taken_start_btn_text), start.getText().toString());
        start.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_promptly_read).performClick();
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown instanceof CountDownDialog);
        advance(4);
        assertTrue("the countdown did not end", !countdown.isShowing());
        assertEquals("recording did not start", View.GONE, start.getVisibility());
        new FileOutputStream(new File(preview.getVideoPath())).write(new byte[64 * 1024]); // the recorder's output
        advance(13); // the last character of the text ends the recording (~12 s), then it plays back
        assertEquals(View.VISIBLE, rec.findViewById(R.id.top_layout_videocapture_playing).getVisibility());
        advance(13); // the playback runs to its end: replay / re-record / done
        assertEquals(View.VISIBLE, rec.findViewById(R.id.tv_video_capture_repaly).getVisibility());
        rec.findViewById(R.id.btn_videocapture_done).performClick();
        assertTrue(rec.isFinishing());
        return shadowOf(rec).getResultIntent();
    }

    @Test
    public void recordPlayBackUploadAndSubmit() throws Exception {
        String phone = "13850000001";
        AppRun.login(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchivesActivity.class);
        intent.putExtra("FRAGMNET_TYPE", 16);
        intent.putExtra("from", 1); // as HomeFragment.openNextArchive opens it: the earlier steps done
        intent.putIntegerArrayListExtra("statusList", new java.util.ArrayList<>(java.util.Arrays.asList(2, 2, 2, 2, 0)));
        Activity page = open(intent);
        page.findViewById(R.id.tv_submit).performClick();
        assertEquals(page.getString(R.string.video_fragment_video_null), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.tv_bg_id_front_demo).performClick();
        Intent recorder = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(VideoRecordActivity.class.getName(), recorder.getComponent().getClassName());
        Intent result = record(recorder);
        assertEquals(1, result.getIntExtra("opType", -1));
        shadowOf(page).receiveResult(recorder, Activity.RESULT_OK, result);

        page.findViewById(R.id.tv_submit).performClick();
        Dialog upload = ShadowDialog.getLatestDialog();
        assertTrue(upload instanceof UploadProgressDialog);
        assertTrue("the video was not submitted", AppRun.pumpUntil(page::isFinishing, 15000));
        assertEquals("100%", ((TextView) upload.findViewById(R.id.update_progress_tv)).getText().toString());
        assertTrue(AppRun.server().user(phone).getJSONObject("home").getJSONObject("dataing").getBooleanValue("isMediaFinish"));
        assertNotNull(AppRun.server().fileBytes(AppRun.server().user(phone).getString("videoId")));
        assertEquals(TemplateActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
