// Stand-in for the cytalin liveness SDK sample's base screen
// (com.cytalin.liveness.sample.liveness.view_controller.LivenessDetectionMainActivity), not served.
// The camera and the liveness engine are devices: this stand-in takes its frames from a face image file
// the tester provides, the path in extra EXTRA_FACE_IMAGE or else FACE_IMAGE_FILE in the app's external
// files dir. Without that file initialisation fails (onInitializeFail). With it, startDetection /
// startVerification decode the image; a picture that decodes gives frames (its JPEG bytes) and
// onLivenessSuccess, one that does not gives onLivenessFail. The base's two-argument onLivenessSuccess
// tells the OnLivenessFinishListener. The screen is built in code with the header_back / header_step
// views the subclasses look up; message 520 on detectionHandler shows or hides the step prompt.
package com.cytalin.liveness.sample.liveness.view_controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.CytalinFaceInfo;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.evsania.hcreditlow.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

public class LivenessDetectionMainActivity extends Activity {
    public static final String EXTRA_FACE_IMAGE = "face_image_path";
    public static final String FACE_IMAGE_FILE = "liveness_face.jpg";
    public static final int ERROR_NO_FACE = 1;

    public interface OnLivenessFinishListener {
        void onFinish();
    }

    protected boolean stepEnabled = true;
    protected Handler detectionHandler;

    private OnLivenessFinishListener finishListener;
    private volatile LivenessDetectionFrames frames;
    private File faceImage;
    private TextView promptView;
    private ImageView frameView;

    private final Runnable detection = new Runnable() {
        @Override
        public void run() {
            Bitmap bitmap = BitmapFactory.decodeFile(faceImage.getAbsolutePath());
            if (bitmap == null) {
                onLivenessFail(ERROR_NO_FACE, null);
                return;
            }
            frameView.setImageBitmap(bitmap);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            frames = new LivenessDetectionFrames(out.toByteArray());
            onLivenessSuccess(new CytalinFaceInfo(bitmap.getWidth(), bitmap.getHeight()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();
        detectionHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 520) {
                    promptView.setVisibility(stepEnabled ? View.VISIBLE : View.INVISIBLE);
                }
            }
        };
        String path = getIntent().getStringExtra(EXTRA_FACE_IMAGE);
        File file = path != null ? new File(path) : new File(getExternalFilesDir(null), FACE_IMAGE_FILE);
        faceImage = file.isFile() ? file : null;
        // Initialisation reports back after the subclass's onCreate has run, as the SDK does.
        detectionHandler.post(new Runnable() {
            @Override
            public void run() {
                if (faceImage == null) {
                    onInitializeFail(new FileNotFoundException("no face image: " + file.getAbsolutePath()));
                } else {
                    onInitializeSucc();
                }
            }
        });
    }

    private void buildLayout() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(this);
        ImageView back = new ImageView(this);
        back.setId(R.id.header_back);
        back.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        header.addView(back);
        TextView step = new TextView(this);
        step.setId(R.id.header_step);
        step.setText("提示");
        header.addView(step);
        root.addView(header);
        frameView = new ImageView(this);
        root.addView(frameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        promptView = new TextView(this);
        promptView.setText("请正对屏幕");
        root.addView(promptView);
        setContentView(root);
    }

    public void onInitializeSucc() {
    }

    public void onInitializeFail(Throwable e) {
        promptView.setText("无法初始化活体检测");
    }

    public void startDetection() {
        if (faceImage != null) {
            detectionHandler.removeCallbacks(detection);
            detectionHandler.post(detection);
        }
    }

    public void startVerification() {
        startDetection();
    }

    public void stopDetection() {
        if (detectionHandler != null) {
            detectionHandler.removeCallbacks(detection);
        }
    }

    public LivenessDetectionFrames getLivenessDetectionFrames() {
        return frames;
    }

    public LivenessDetectionFrames getLivenessDetectionPackage() {
        return frames;
    }

    public void onLivenessFail(int errorCode, LivenessDetectionFrames detectionFrames) {
        promptView.setText("活体检测失败");
    }

    public void onLivenessSuccess(LivenessDetectionFrames detectionFrames, CytalinFaceInfo bestFace) {
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public void onLivenessSuccess(CytalinFaceInfo bestFace) {
        onLivenessSuccess(frames, bestFace);
    }

    public void setOnLivenessFinishListener(OnLivenessFinishListener listener) {
        finishListener = listener;
    }

    public void finishWithOpType(int opType) {
        Intent data = new Intent();
        data.putExtra("opType", opType);
        setResult(RESULT_OK, data);
        finish();
    }
}
