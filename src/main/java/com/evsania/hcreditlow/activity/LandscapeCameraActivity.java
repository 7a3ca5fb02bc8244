/*
 * Shoots the front and back of an identity card in landscape, uploads each photo and returns the
 * resulting image ids to the caller. When the camera is ready, the screen is forced to landscape
 * and a one-time prompt dialog is shown. A shutter tap goes through onPictureTaken, BitmapSaveTask
 * and handler3 to PictureLandscapePreviewActivity, whose result (request 202) stores the path and
 * starts uploadPhoto. Upload and card-info replies come back through onMessage: a front id
 * triggers the card-info lookup, and a back id ends the screen. takeType and isRetake decide which
 * side is shot and whether one side or both are taken before finishing.
 */
package com.evsania.hcreditlow.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.idcard.data.IDCardResult;
import com.evsania.hcreditlow.presenter.card.CardUploadContract;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.helper.BitmapSaveTask;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.IDCardInfo;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.util.FileUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.utils.CameraUtils;
import com.evsania.hcreditlow.view.CameraSurfacePreview;
import com.evsania.hcreditlow.view.CameraSurfaceVideoPreview;
import com.evsania.hcreditlow.view.IdCardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @category 拍身份证正反面界面
 */
public class LandscapeCameraActivity extends BasicActivity implements Camera.PictureCallback, View.OnClickListener {
	/**
	 * Used inside the anonymous callbacks and handler, where a bare this would refer to the inner
	 * class instead of the activity.
	 */
	private Activity activity = this;
	/**
	 * Both services are looked up in initView; uploadPhoto and uploadImage depend on them being
	 * set by then.
	 */
	private CommonService2 uploader;
	private CardUploadContract livenessService;
	private CameraSurfacePreview cameraPreview;
	private TextView takePictureButton;
	private TextView bottomView;
	private TextView titleView;//取景器标题
	private ImageView skeletonImage;
	private TextView cancelButton;

	private ImageView flashButton;
	private IdCardDialog idCardDialog;

	/**
	 * 0--闪光灯关闭  2--闪光灯常亮
	 */
	private int mFlashMode = 0;
	/**
	 * 1--拍身份证正面  2--拍身份证反面
	 */
	private int takeType = 1;

	/**
	 * Each path is set from the preview screen's result and read by uploadPhoto to build the
	 * upload file; ConfigStore holds a copy of it until the upload reply replaces it.
	 */
	private String frontImagePath;//跳转 显示图片路径
	private String backImagePath;//跳转 显示图片路径
	/**
	 * Each id comes from the "id" field of a successful upload reply and stays null until then;
	 * finishWithResult and goLogin put them in the returned intent.
	 */
	private String frontImageId;
	private String backImageId;
	private IDCardInfo idCardInfo;
	/**
	 * Cleared on the first successful camera-ready callback, so the prompt is shown automatically
	 * only once even if the callback fires again.
	 */
	private boolean needShowDialog = true;

	/**
	 * True when the caller passed a takeType; only that side is then shot, and the activity
	 * finishes after its upload instead of moving on to the other side.
	 */
	private boolean isRetake = false;


	@Override
	protected void initStatusBar() {

	}

	@Override
	protected void initView() {
		uploader = ServiceRegistry.getService(CommonService2.class);
		livenessService = ServiceRegistry.getService(CardUploadContract.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landscape_camera);
		readIntent();
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 202 is the request code handler3 uses for the preview screen. A 400 result deletes the
		// shot file and leaves this screen open for another try; onResume re-enables the shutter.
		if (requestCode == 202) {
			if (resultCode == 400) {
				String filePath = data.getStringExtra("filePath");
				FileUtils.deleteFile(filePath);
			} else if (resultCode == 200) {
				// In a normal run, takeType is set to 2 before showTakeDialog, so the dialog and
				// skeleton switch to the back side while the front upload runs in the background.
				if (takeType == 1) {
					frontImagePath = data.getStringExtra("filePath");
					if (isRetake) {
						showToast2(R.string.base_dialog_text_upload);
						setProgressEnabled(false);
						uploadPhoto(true);
					} else {
						takeType = 2;
						ConfigStore.getInstance().put("ID_CARD_FRONT_FILE_PATH", (Object) frontImagePath);
						showTakeDialog();
						Logger.info("LandscapeCameraActivity", "--> 拍摄正面照片返回，并开始默认上传正面身份照片...");
						uploadPhoto(true);

					}
				} else if (takeType == 2) {
					// In a back shot, the loading state is shown in both branches; the activity
					// finishes only when the back upload reply reaches onMessage.
					backImagePath = data.getStringExtra("filePath");
					if (isRetake) {
						showToast2(R.string.base_dialog_text_upload);
						setProgressEnabled(false);
						uploadPhoto(false);
					} else {
						ConfigStore.getInstance().put("ID_CARD_BACK_FILE_PATH", (Object) backImagePath);
						Logger.info("LandscapeCameraActivity", "--> 拍摄反面照片返回，并开始弹出dialog...");
						showToast2(R.string.base_dialog_text_upload);
						setProgressEnabled(false);
						uploadPhoto(false);
					}
				}
			}
		}

	}

	/**
	 * @category 读取传递过来的拍摄类型
	 */
	private void readIntent() {
		if (getIntent() != null) {
			// 3 is used as the "nothing passed" value. Any other value, including 1 or 2, is kept
			// as the side to retake.
			takeType = getIntent().getIntExtra("takeType", 3);
			if (takeType != 3) {
				//传入了拍摄类型即为重拍
				isRetake = true;
			} else {
				takeType = 1;
			}
		}

	}

	@Override
	public void onBackPressed() {
		finishWithResult(true);
	}


	private void initViews() {
		FrameLayout surfaceLayout = (FrameLayout) findViewById(R.id.surfaceView);
		cameraPreview = new CameraSurfacePreview(this);
		surfaceLayout.addView(cameraPreview);
		cameraPreview.setCreateCallback(new CameraSurfaceVideoPreview.CameraCallback() {
			@Override
			public void onCameraReady(boolean success) {
				// A camera failure still returns RESULT_OK, so the caller has to read the
				// cameraStatus extra to detect it.
				if (!success) {
					Intent date = new Intent();
					date.putExtra("cameraStatus", false);
					setResult(RESULT_OK, date);
					activity.finish();
				} else {
					int requestedOrientation = getRequestedOrientation();
					if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						// Not landscape mode yet, change.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					// The orientation is requested only when it differs, which avoids an extra
					// configuration change when the screen is already in landscape.
					if (needShowDialog) {
						needShowDialog = false;
						showTakeDialog();
					}
				}
			}

			@Override
			public void onRecordingStopped() {

			}
		});
		skeletonImage = (ImageView) findViewById(R.id.idcard_skeleton_imageView);

		takePictureButton = (TextView) findViewById(R.id.tv_takepicture);
		takePictureButton.setOnClickListener(this);
		cancelButton = (TextView) findViewById(R.id.tv_cancle);
		cancelButton.setOnClickListener(this);
		flashButton = (ImageView) findViewById(R.id.iv_flash);
		flashButton.setOnClickListener(this);
		bottomView = (TextView) findViewById(R.id.tv_bottom_view);
		titleView = (TextView) findViewById(R.id.tv_title_view);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_takepicture:
				// The button stays disabled until onResume, i.e. after returning from the preview
				// screen, or until the photo file can't be made. This blocks a second takePicture
				// during a capture.
				takePictureButton.setEnabled(false);
				cameraPreview.takePicture(this);
				break;
			case R.id.tv_cancle:
				finishWithResult(true);
				break;
			case R.id.iv_flash:
				toggleFlash();
				break;
			default:
				break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		takePictureButton.setEnabled(true);
	}


	private void toggleFlash() {
		// Reads the camera's current parameters, switches only the flash mode between torch and
		// off, and writes them back; mFlashMode records which mode was last set.
		Camera.Parameters parameters = cameraPreview.getCamera().getParameters();
		if (mFlashMode == 0) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			mFlashMode = 2;
		} else {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mFlashMode = 0;

		}
		cameraPreview.getCamera().setParameters(parameters);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			return;
		}
		Logger.debug("LandscapeCameraActivity", "测试宽度为" + skeletonImage.getWidth() + "测试高度为" + skeletonImage.getHeight());
		Logger.debug("LandscapeCameraActivity", "获取离左边的距离" + skeletonImage.getLeft() + "top"
				+ skeletonImage.getTop() + "right" + skeletonImage.getRight());
		// Sends the skeleton frame's width and left edge to the dialog so it can line up with the
		// frame, e.g. a frame 800 px wide starting 120 px from the left gives
		// setLayoutOffsets(800, 120). Nothing happens while no dialog exists.
		int width = skeletonImage.getWidth();
		int paddingLeft = skeletonImage.getLeft();
		if (idCardDialog != null) {
			idCardDialog.setLayoutOffsets(width, paddingLeft);

		}

	}

	/**
	 * 保存流，并重定向
	 */
	private Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				String filePath = msg.obj.toString();
				Intent intent = new Intent(activity, PictureLandscapePreviewActivity.class);
				intent.putExtra("isRetake", isRetake);
				intent.putExtra("filePath", filePath);
				intent.putExtra("takeType", takeType);
				startActivityForResult(intent, 202);
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The preview stays stopped while the photo is saved and reviewed; it is restarted here
		// only if no file can be made.
		camera.stopPreview();
		File photoFile = CameraUtils.createPhotoFile();
		if (photoFile == null) {
			Logger.debug("LandscapeCameraActivity", "Error creating media file, check storage permissions: ");
			camera.startPreview();
			takePictureButton.setEnabled(true);
			return;
		}
		// The raw JPEG bytes are decoded into a Bitmap, which BitmapSaveTask writes to photoFile
		// before calling onSaved with the path.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		BitmapSaveTask task = new BitmapSaveTask(activity, photoFile, new BitmapSaveTask.OnSavedListener() {
			@Override
			public void onSaved(String filePath) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = filePath;
				handler3.sendMessage(msg);
			}
		});
		task.execute(bitmap);
	}

	/**
	 * The dialog is created once and reused; each call swaps the skeleton, tip, title, image and
	 * button text for the side in takeType, and the OK button only dismisses it.
	 */
	private void showTakeDialog() {
		if (idCardDialog == null) {
			idCardDialog = new IdCardDialog(activity);
		}
		if (takeType == 1) {
			skeletonImage.setImageResource(R.mipmap.bg_id_card_take_on_front);
			showTip(getString(R.string.idcard_front_text));
			idCardDialog.setTitle(getString(R.string.idcard_take_dialog_title_front));
			idCardDialog.setImageResource(R.mipmap.ic_idcard_dialog_front);
			idCardDialog.setOkText(getString(R.string.idcard_take_btn_front));
		} else {
			skeletonImage.setImageResource(R.mipmap.bg_id_card_take_on_back);
			showTip(getString(R.string.idcard_back_text));
			idCardDialog.setTitle(getString(R.string.idcard_take_dialog_title_back));
			idCardDialog.setImageResource(R.mipmap.ic_idcard_dialog_back);
			idCardDialog.setOkText(getString(R.string.idcard_take_btn_back));
		}
		idCardDialog.show();
		idCardDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idCardDialog.dismiss();
			}
		});

	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// The message code decides which side this result belongs to.
		if (msg.what == 268435537 || msg.what == 268435538) {// 单个文件上传完成 (uploadFiles type 1 front / 2 back)

			DynaCommonResult gr = (DynaCommonResult) msg.obj;

			// Replies with any other retcode, or with no data, are ignored, and the loading state
			// stays as it was.
			if (gr.retcode == 200) {
				if (gr.data != null) {
					// The reply's "data" item carries id, url and turl; turl replaces the local
					// path saved earlier under the same ConfigStore key.
					ResultItem respond = (ResultItem) gr.data.get("data");
					String identifer = respond.getString("id");
					String uploadPath = respond.getString("url");
					String path = respond.getString("turl");
					if (msg.what == 268435537) {
						Logger.info("LandscapeCameraActivity", "-->正面上传成功，开始face ++ 获取...，图片ID = " + identifer);
						frontImageId = identifer;
						ConfigStore.getInstance().put("ID_CARD_FRONT_FILE_PATH", (Object) path);
						// A front id starts the card-info request; its reply is handled in the
						// 805306371 branch below.
						uploadImage(frontImageId);
					} else {
						Logger.info("LandscapeCameraActivity", "-->反面上传成功，开始face ++ 获取...，图片ID = " + identifer);
						ConfigStore.getInstance().put("ID_CARD_BACK_FILE_PATH", (Object) path);
						backImageId = identifer;
						// After the back upload, a retake returns only the back id through
						// finishWithResult(false); a normal run returns both ids through goLogin.
						LandscapeCameraActivity.this.hideLoading();
						if (isRetake) {
							finishWithResult(false);
						} else {

							goLogin();
						}
					}

				}
			}

		} else if (msg.what == 268435465) {// 上传错误
			Logger.info("LandscapeCameraActivity", "--> 照片上传错误...");

		} else if (msg.what == 268435466) {// 上传进度
			DynaCommonResult gr = (DynaCommonResult) msg.obj;
			Logger.info("LandscapeCameraActivity", "--> progressInfo.completeSize-->" + gr.progress.completeSize);

		} else if (msg.what == 805306371) {// 身份证信息获取成功
			IDCardResult idCardResult = (IDCardResult) msg.obj;
			if (idCardResult != null && idCardResult.idCardInfo != null) {
				idCardInfo = idCardResult.idCardInfo;
			}
			// On a front retake, the activity waits for the card info before finishing, so the
			// result carries idCardInfo. In a normal run the info is only stored, and goLogin
			// includes it if it has arrived by the time the back upload finishes.
			if (isRetake) {
				LandscapeCameraActivity.this.hideLoading();
				finishWithResult(false);
			}
			Logger.info("LandscapeCameraActivity", "--> cardInfo success");
		} else if (msg.what == 805306372) {
		}
	}

	/**
	 * 结束并返回当前身份证结果
	 */
	void finishWithResult(boolean iscancle) {
		// Always returns RESULT_OK. A cancel returns the front id and info with isCancel set;
		// otherwise the extras depend on takeType, and a back result carries only backImageId.
		Intent intent = new Intent();
		if (iscancle) {
			intent.putExtra("idcardId", frontImageId);
			intent.putExtra("idCardInfo", idCardInfo);
			intent.putExtra("isCancel", true);
		} else {
			if (takeType == 1) {
				intent.putExtra("idcardId", frontImageId);
				intent.putExtra("idCardInfo", idCardInfo);
			} else {
				intent.putExtra("idcardId", backImageId);
			}
		}
		setResult(RESULT_OK, intent);
		activity.finish();

	}

	/**
	 * 返回正反面图片ID
	 */
	void goLogin() {
		// Used at the end of a normal two-side run; either id may be null if its upload reply
		// never succeeded.
		Intent intent = new Intent();
		intent.putExtra("posimageid", frontImageId);
		intent.putExtra("oppimageid", backImageId);
		intent.putExtra("idCardInfo", idCardInfo);
		setResult(RESULT_OK, intent);
		activity.finish();
	}


	private void uploadPhoto(boolean isFront) {
		// imageType is 1 for front, 2 for back; onMessage tells the sides apart by the reply's
		// message code.
		File files;
		int imageType;
		if (isFront) {
			files = new File(frontImagePath);
			imageType = 1;
		} else {
			files = new File(backImagePath);
			imageType = 2;
		}


		// Each call uploads a one-element list holding the file for the chosen side.
		List<File> upfiles = new ArrayList<>();

		upfiles.add(files);
		uploader.uploadFiles(upfiles, 1, imageType);
	}

	private void showTip(String msg) {
		// Builds HTML with the fixed prefix and the side text wrapped in an orange font tag;
		// Html.fromHtml turns it into styled text for the title.
		StringBuilder stringBuffer = new StringBuilder();
		stringBuffer.append("请拍摄");
		stringBuffer.append("<font color='#ff8200'>");
		stringBuffer.append(msg);
		stringBuffer.append("</font>");
		titleView.setText(Html.fromHtml(stringBuffer.toString()));


	}

	private void uploadImage(String id) {
		livenessService.uploadIdCard(id);
	}

}
