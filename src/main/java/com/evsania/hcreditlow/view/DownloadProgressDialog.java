/*
 * Shows a modal download progress dialog whose bar runs from 0 to 100 beside a percentage label.
 * setProgress can be called from a worker thread because it posts each update to the UI thread of
 * the activity passed in, so that context must be an Activity.
 */
package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsania.hcreditlow.R;

public class DownloadProgressDialog extends Dialog {

    private final Context context;
    private ProgressBar progressBar;
    private TextView progressText;

    public DownloadProgressDialog(Context context) {
        super(context, R.style.SystemDialog);
        this.context=context;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_update_download_layout,null);
        setContentView(contentView);
        Window window=getWindow();
        // Read after setContentView, so the window is sized from the layout params the content
        // view holds once it is attached.
        ViewGroup.LayoutParams params=contentView.getLayoutParams();
        window.setLayout(params.width,params.height);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressText= (TextView) findViewById(R.id.update_progress_tv);
        progressBar= (ProgressBar) findViewById(R.id.update_progressbar);
        progressBar.setMax(100);
    }

    public void setProgress(final int progress){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(progress+"%");
                progressBar.setProgress(progress);
                // Values past 100 are pinned: 130 first shows 130%, which is then replaced by 100%
                // with a full bar.
                if(progress>=100){
                    progressText.setText("100%");
                    progressBar.setProgress(100);
                }
            }
        });
    }
}
