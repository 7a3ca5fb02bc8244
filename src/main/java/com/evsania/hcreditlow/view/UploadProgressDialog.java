/*
 * A non-cancelable dialog that shows upload progress as a bar and a percent label; callers update
 * it through setProgress and must dismiss it themselves.
 */
package com.evsania.hcreditlow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsania.hcreditlow.R;

/**
 * 视频上传进度条
 */
public class UploadProgressDialog extends Dialog {
	
	private final Context context;

	private TextView progressText;
	private ProgressBar progressBar;
	
	public UploadProgressDialog(Context context) {
		super(context, R.style.SystemDialog);
		this.context = context;
        initView();
	}

    private void initView() {
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_upload, null);
		this.setContentView(view);
		Window dialogWindow = this.getWindow();
		ViewGroup.LayoutParams params=view.getLayoutParams();
		// Applies the root view's layout width and height, as held after setContentView, to the
		// dialog window.
		dialogWindow.setLayout(params.width, params.height);
		// Neither the back key nor an outside touch closes it.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		
		progressText = (TextView) findViewById(R.id.update_progress_tv);
		progressBar = (ProgressBar) findViewById(R.id.update_progressbar);
		// A max of 100 makes progress a percentage.
		progressBar.setMax(100);
    }

	public void setProgress(int progress) {
		// For example, 45 shows "45%" with the bar at 45 of 100; the bar clamps out-of-range
		// values, but the label shows them unchanged.
		progressText.setText(progress + "%");
		progressBar.setProgress(progress);
	}
}
