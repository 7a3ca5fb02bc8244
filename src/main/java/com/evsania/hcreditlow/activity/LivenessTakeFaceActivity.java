/*
 * Runs the face liveness check on top of the detection SDK's base activity and stores the outcome
 * under LIVENESS_INFO in ConfigStore. Detection starts only after the SDK reports successful
 * initialisation; a failed initialisation stores a failed result and exits with opType 0. When
 * detection finishes, VerificationTask reads the detection frames off the main thread, stores a
 * success result with their verification data (or a failure if there are none) and exits with
 * opType 2. The back button exits with opType 3.
 */
package com.evsania.hcreditlow.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.CytalinFaceInfo;
import com.cytalin.libcommon.utility.LogUtil;
import com.cytalin.liveness.sample.liveness.view_controller.LivenessDetectionMainActivity;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.BinaryResult;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.ManufacturerUtils;
import com.evsania.hcreditlow.utils.MIUIUtils;
import com.evsania.hcreditlow.view.LoadingDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class LivenessTakeFaceActivity extends LivenessDetectionMainActivity implements View.OnClickListener {
	public static final String TAG = LivenessTakeFaceActivity.class.getSimpleName();
	/**
	 * Filled from the detection frames in the background task and also placed in the stored
	 * BinaryResult.
	 */
	private byte[] verificationData;
	private LoadingDialog progressDialog;
	private TextView stepButton;
	private ImageView backButton;

	/**
	 * Sets or clears only the translucent-status bit, leaving the window's other flags untouched.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	protected void setupStatusBar() {
		// Runs on API 19 and up only. Both system bars are tinted: one manufacturer check picks a
		// fixed grey, and everything else gets the transparent colour resource.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			if (ManufacturerUtils.isOppo()) {
				tintManager.setTintColor(Color.parseColor("#B9B9B9"));
			} else {
				tintManager.setTintColor(getResources().getColor(R.color.color_transparent));
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back:
				finishWithOpType(3);
				break;
			case R.id.header_step:
				// Flips the inherited stepEnabled flag together with the button's selected state,
				// then notifies the inherited detectionHandler with message 520.
				if (stepButton.isSelected()) {
					stepEnabled = false;
					stepButton.setSelected(false);
				} else {
					stepEnabled = true;
					stepButton.setSelected(true);
				}
				detectionHandler.sendEmptyMessage(520);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupStatusBar();
		if (MIUIUtils.isMiui()) {
			AppUiHelper.setStatusBarDarkXiaomi(true, this);
		}
		if (ManufacturerUtils.isMeizu()) {
			AppUiHelper.setStatusBarDarkMeizu(true, this);
		}
		backButton = (ImageView) findViewById(R.id.header_back);
		backButton.setOnClickListener(this);
		stepButton = (TextView) findViewById(R.id.header_step);
		stepButton.setOnClickListener(this);
		// The button starts selected, so the first tap clears it and sets stepEnabled to false.
		stepButton.setSelected(true);
		// Finishing detection is the only path that starts VerificationTask.
		setOnLivenessFinishListener(new LivenessDetectionMainActivity.OnLivenessFinishListener() {
			@Override
			public void onFinish() {
				new VerificationTask().execute();
			}
		});
	}

	@Override
	public void onInitializeSucc() {
		super.onInitializeSucc();
		// Detection starts only from this callback, after the SDK has initialised.
		super.startDetection();

	}


	@Override
	public void onInitializeFail(Throwable e) {
		super.onInitializeFail(e);
		LogUtil.e(TAG, "无法初始化活体检测...", e);
		Toast.makeText(LivenessTakeFaceActivity.this, "无法初始化活体检测", Toast.LENGTH_LONG).show();
		// A failed result is stored before finishing so readers of LIVENESS_INFO see the failure.
		// opType 0 makes LivenessModelActivity close too.
		ConfigStore.getInstance().put("LIVENESS_INFO", new BinaryResult(false, null));
		finishWithOpType(0);
	}


	@Override
	public void onLivenessFail(int state, LivenessDetectionFrames frames) {
		super.onLivenessFail(state, frames);
	}

	@Override
	public void onLivenessSuccess(LivenessDetectionFrames detectionFrames, CytalinFaceInfo bestFace) {
		//do nothing
		LogUtil.e(TAG, "[JUMP] onLivenessSuccess old");
	}

	@Override
	public void onLivenessSuccess(CytalinFaceInfo bestFace) {
		// Calls the base class's two-argument handler with null frames; it skips this class's own
		// two-argument override, which only logs.
		super.onLivenessSuccess(null, bestFace);
		LogUtil.e(TAG, "[JUMP] onLivenessSuccess new");
	}

	private class VerificationTask extends AsyncTask<Void, Void, BinaryResult> {
		@Override
		protected void onPreExecute() {
			// The dialog is created lazily because onPause drops it, so a later run builds a fresh
			// one.
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(LivenessTakeFaceActivity.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setTitle("正在处理...");
			}
			progressDialog.show();
		}

		@Override
		protected BinaryResult doInBackground(Void... params) {
			LivenessDetectionFrames frames = getLivenessDetectionFrames();
			if (frames == null) {
				// With no frames available, the stored result is a failure with no data.
				return new BinaryResult(false, null);
			} else {
				verificationData = frames.verificationData;
				return new BinaryResult(true, verificationData);
			}
		}

		@Override
		protected void onPostExecute(BinaryResult result) {
			onResultReady(result);
		}

		protected void onResultReady(BinaryResult result) {
			// Stored before finishing, so LIVENESS_INFO is already written when
			// LivenessModelActivity sees opType 2.
			ConfigStore.getInstance().put("LIVENESS_INFO", result);
			finishWithOpType(2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Detection is stopped on every pause, together with closing any open progress dialog.
		stopDetection();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The activity ends whenever it stops being visible, so it never resumes from the
		// background.
		finish();
	}
}
