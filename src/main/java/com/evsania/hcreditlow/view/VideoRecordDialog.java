/*
 * Shows a cancelable prompt dialog with one button that either notifies the registered Callback
 * or, when none is registered, dismisses the dialog.
 */
package com.evsania.hcreditlow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.evsania.hcreditlow.R;

public class VideoRecordDialog extends Dialog {

    private Callback listener;

    public VideoRecordDialog(Context context) {
        super(context, R.style.SystemDialog);
        initViews();
    }

    void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_record);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_promptly_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a callback is set, the button does not dismiss the dialog, so the callback
                // must close it if that is wanted.
                if(listener!=null){
                    listener.onPrompt();
                }else{
                    VideoRecordDialog.this.dismiss();
                }
            }
        });
    }

    public void setOnPromptListener(Callback listener){
        this.listener=listener;
    }

    /**
     * Lets the caller react to the button instead of the default dismiss.
     */
    public interface Callback{
        void onPrompt();
    }
}
