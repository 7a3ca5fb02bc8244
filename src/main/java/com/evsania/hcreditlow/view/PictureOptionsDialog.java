package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;

/**
 * 头像来源选择：拍照 / 从相册选择 / 取消
 * 拍照由调用方处理；相册以请求码 1 打开，结果回到页面的 onActivityResult
 */
public class PictureOptionsDialog extends Dialog {

    private final Activity activity;
    private TextView cameraView;

    public PictureOptionsDialog(Activity activity) {
        super(activity, R.style.SystemDialog);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        cameraView = addOption(layout, "拍照");
        addOption(layout, "从相册选择").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 1);
            }
        });
        addOption(layout, "取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(layout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_enter_exit_style);
    }

    private TextView addOption(LinearLayout layout, String text) {
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        TextView option = new TextView(activity);
        option.setText(text);
        option.setTextColor(Color.parseColor("#333333"));
        option.setTextSize(16);
        option.setGravity(Gravity.CENTER);
        option.setPadding(pad, pad, pad, pad);
        layout.addView(option, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return option;
    }

    /**
     * 设置拍照项点击事件
     */
    public void setCameraListener(View.OnClickListener listener) {
        cameraView.setOnClickListener(listener);
    }
}
