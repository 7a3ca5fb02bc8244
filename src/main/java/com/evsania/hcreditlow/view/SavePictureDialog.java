/*
 * A bottom-anchored dialog whose save button downloads imageUrl with FileDownloader into a
 * timestamped JPEG file. The downloader's callback picks the toast through showResult, which posts
 * to the activity's UI thread. On success it also asks the media scanner to index the new file.
 * The success and failure texts can be replaced with non-blank strings before the tap.
 */
package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.platform.net.base.NetResponse;
import com.evsania.hcreditlow.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.hcreditlow.platform.net.base.ResponseListener;
import com.evsania.hcreditlow.platform.net.http.download.FileDownloader;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.platform.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bottom sheet that saves the image at imageUrl into AppSettings.StoragePaths.dcimDir and shows a toast with
 * the outcome.
 */
public class SavePictureDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	private String imageUrl;
	
	//返回结果回调提示
	private String successMessage = "图片保存成功";
	private String failMessage = "图片保存失败";
	
	//保存按钮文字
	private TextView saveView;
	
	/**
	 * The context is cast to Activity, so a context that is not an Activity throws
	 * ClassCastException. The activity is used for toasts, the UI thread and the broadcast.
	 */
	public SavePictureDialog(Context context, String url) {
		super(context, R.style.SystemDialog);
		this.activity = (Activity) context;
		this.imageUrl = url;
		initWindow();
	}
	
	/**
	 * 0 shows successMessage and any other value shows failMessage. Because the toast runs on the
	 * UI thread, this is safe to call from whatever thread the downloader calls back on.
	 */
	private void showResult(final int result) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( result == 0 ) {
					ToastUtil.showToast(activity, successMessage);
				} else {
					ToastUtil.showToast(activity, failMessage);
				}
				
			}
		});
	}
	
	private void initWindow() {
		// Must come before setContentView. The width and gravity set below pin the dialog
		// full-width to the bottom edge.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dialog_download_picture, null);
		setContentView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.dialog_enter_exit_style);
		
		bindViews();
	}
	
	private void savePicture() {
		// A blank URL does nothing and shows no toast.
		if ( !TextUtils2.isBlank(imageUrl) ) {
			Date now = new Date();
			// Names follow IMG_yyyyMMdd_HHmmss.jpg, so two saves within the same second write to
			// the same path.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE);
			String timeStamp = format.format(now);
			
			String fileName = "IMG_" + timeStamp + ".jpg";
			final String filePath = AppSettings.StoragePaths.dcimDir + File.separator + fileName;

			FileDownloader downloader = new FileDownloader(imageUrl, filePath, new ResponseListener() {
				@Override
				public void onResponse(ResponseEvent state, NetResponse result) {
					// Any event other than SUCCESS, ERROR or NO_NETWORK shows no toast.
					if ( ResponseEvent.SUCCESS == state ) {
						showResult(0);
						// Tells the media scanner about the new file so gallery apps can list it.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						intent.setData(Uri.fromFile(new File(filePath)));
						activity.sendBroadcast(intent);
					} else if ( ResponseEvent.ERROR == state || ResponseEvent.NO_NETWORK == state ) {
						showResult(1);
					}
				}
			});
			downloader.execute();
		}
	}
	
	void bindViews() {
		findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		saveView = (TextView) findViewById(R.id.dialog_save_picture);
		saveView.setOnClickListener(this);
	}
	
	/**
	 * saveView is bound in the constructor, so this works before the dialog is shown.
	 */
	public void setSaveText(String text) {
		saveView.setText(text);
	}
	
	/**
	 * Blank text keeps the current message, here and in setFailMessage.
	 */
	public void setSuccessMessage(String text) {
		if ( TextUtils2.isNotBlank(text) ) {
			this.successMessage = text;
		}
	}
	
	public void setFailMessage(String text) {
		if ( TextUtils2.isNotBlank(text) ) {
			this.failMessage = text;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_save_picture:
			// The dialog closes before the download starts; the result toast still appears later
			// through the activity.
			dismiss();
			savePicture();
		break;
		case R.id.btn_dialog_cancel:
			dismiss();
		break;
		}
	}
}
