/*
 * Shows a cancelable ID-card photo confirmation dialog with a title, an image and a confirm
 * button, and places it horizontally whenever its window focus changes. Call setLayoutOffsets
 * before showing it, because the placement uses the stored screen width and left margin, which are
 * 0 until set.
 */
package com.evsania.hcreditlow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.util.Logger;

/**
 * 身份证拍照确认对话框
 */
public class IdCardDialog extends Dialog {

    private TextView title,okButton;
    private ImageView image;
    private View contentView;
    private int screenWidth;
    private int marginLeft;
    public IdCardDialog(Context context) {
        super(context, R.style.SystemDialog);
        initViews(context);
    }

    public void setImageResource(int resId){
        image.setImageResource(resId);
    }

    /**
     * Only stores the values; they take effect at the next focus change, not immediately.
     */
    public void setLayoutOffsets(int screenWidth,int marginLeft){
        this.screenWidth=screenWidth;
        this.marginLeft=marginLeft;
    }

    void initViews(Context context){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater=LayoutInflater.from(context);
        contentView=inflater.inflate(R.layout.dialog_take_id_card,null);
        setContentView(contentView);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        title= (TextView) findViewById(R.id.dialog_title);
        image= (ImageView) findViewById(R.id.dialog_img);
        okButton= (TextView) findViewById(R.id.dialog_ok);
    }

    public void setOkListener(View.OnClickListener listener){
        okButton.setOnClickListener(listener);
    }

    public void setTitle(String titleText){
        title.setText(titleText);
    }

    public void setOkText(String text){
        okButton.setText(text);
    }

    /**
     * By the time the window gains focus the content view has been laid out, so its width is
     * known. Each later focus change recomputes the same position.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.log("czw","对话框的宽度"+contentView.getWidth());
        int dialogWith=contentView.getWidth();

        Window window=getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setGravity((Gravity.CENTER | Gravity.LEFT));

        // With LEFT gravity, x counts from the left edge, so this centers the dialog within
        // screenWidth and then shifts it right by marginLeft. For example, a screen of 1080, a
        // dialog of 800 and a margin of 40 give 140 + 40 = 180.
        params.x=(screenWidth-dialogWith)/2+marginLeft;
        Logger.log("czw","x的值"+params.x+"with>>>>"+screenWidth+"marginleft"+marginLeft+"dialogWith"+dialogWith);
        window.setAttributes(params);
    }
}
