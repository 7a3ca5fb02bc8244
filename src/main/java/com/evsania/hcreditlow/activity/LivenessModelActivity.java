/*
 * Opening screen for the face liveness check: it gets camera permission, launches
 * LivenessTakeFaceActivity with request 100 and records when it did. The opType returned by that
 * activity decides the next step: 4 launches it again, 0 closes this screen, and 2 returns the
 * start time to this screen's caller. A refused permission is asked for again, or, if it was
 * permanently denied, the settings dialog is shown.
 */
package com.evsania.hcreditlow.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.view.AffirmCancelDialog;

/**
 * @category 活体主页面
 */
public class LivenessModelActivity extends BasicActivity implements View.OnClickListener {
	private LivenessModelActivity activity = this;

	private AffirmCancelDialog permissionDialog;

	/**
	 * Set at each launch of the capture screen and returned by returnStartTime; it stays 0 if no
	 * launch happened.
	 */
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liveness_model);
		setupViews();
	}


	void setupViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText(R.string.liveness_fragment_title);
		findViewById(R.id.tv_btn_create).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back:
				onBackPressed();
				reportEvent("AE00072");
				break;
			case R.id.tv_btn_create://拍摄
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// Request code 6 is matched in onRequestPermissionsResult, which starts the
					// capture once permission is granted.
					ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
				} else {
					startActivityForResult(new Intent(this, LivenessTakeFaceActivity.class), 100);
					startTime = System.currentTimeMillis();
				}
				reportEvent("AE00073");
				break;
			default:
				break;
		}
	}

	void showCameraPermissionDialog() {
		// Created once and reused; its OK button opens the app's system settings page so the
		// camera can be allowed there.
		if (permissionDialog == null) {
			permissionDialog = new AffirmCancelDialog(activity);
			permissionDialog.setMessage(getString(R.string.permission_camera_dialog));
			permissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent settingsIntent = AppUiHelper.createAppSettingsIntent(activity);
					startActivity(settingsIntent);
				}
			});
		}

		permissionDialog.show();
	}

	@Override
	protected void onDestroy() {
		if (permissionDialog != null && permissionDialog.isShowing()) {
			permissionDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes the dialog when the user comes back from settings with the camera already
		// granted.
		if (permissionDialog != null && permissionDialog.isShowing() && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			permissionDialog.dismiss();
		}

		// The flag is written before the dialog is shown, so this dialog can appear only on the first
		// resume after the stored flag is missing or false, and only while the camera is not granted.
		if (!ConfigStore.getInstance().getBoolean("IS_CAMERA_SUCCESS")) {
			ConfigStore.getInstance().put("IS_CAMERA_SUCCESS", true);
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				showCameraPermissionDialog();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// A missing extra reads as 0 and closes this screen; other codes, such as the 3
				// sent by the capture screen's back button, leave it open.
				switch (data.getIntExtra("opType", 0)) {
					case 4:
						startActivityForResult(new Intent(this, LivenessTakeFaceActivity.class), 100);
						break;
					case 0:
						finish();
						break;
					case 2:
						returnStartTime();
						break;
					default:
						break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 6:
				// An empty result array, as when the request is interrupted, does nothing.
				if (grantResults.length != 0) {
					if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						//权限被拒绝
						if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
							showCameraPermissionDialog();
						} else {
							ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
						}

					} else {
						startActivityForResult(new Intent(this, LivenessTakeFaceActivity.class), 100);
						startTime = System.currentTimeMillis();
					}
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 返回活体检测开始时间
	 */
	private void returnStartTime() {
		Intent data = new Intent();
		data.putExtra("startTime", startTime);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

}
