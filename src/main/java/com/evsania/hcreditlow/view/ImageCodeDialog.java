package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.TextUtils2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片验证码对话框：输入框、验证码图片（点击刷新）、取消、提交
 */
public class ImageCodeDialog extends Dialog {

    private final Activity activity;
    private EditText codeInput;
    private ImageView codeImage;
    private TextView cancelView;
    private TextView submitView;
    /** 只显示最后一次请求的图片 */
    private volatile String loadingUrl;

    public ImageCodeDialog(Activity activity) {
        super(activity, R.style.SystemDialog);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_code);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        codeInput = (EditText) findViewById(R.id.et_dialog_image_code);
        codeImage = (ImageView) findViewById(R.id.iv_dialog_image_code);
        cancelView = (TextView) findViewById(R.id.tv_dialog_image_code_cancel);
        submitView = (TextView) findViewById(R.id.tv_dialog_image_code_submit);
    }

    public void setCancelButton(String btnText, View.OnClickListener listener) {
        if (!TextUtils2.isBlank(btnText)) {
            cancelView.setText(btnText);
        }
        cancelView.setOnClickListener(listener);
    }

    public void setSubmitButton(String btnText, View.OnClickListener listener) {
        if (!TextUtils2.isBlank(btnText)) {
            submitView.setText(btnText);
        }
        submitView.setOnClickListener(listener);
    }

    public void setImageClickListener(View.OnClickListener listener) {
        codeImage.setOnClickListener(listener);
    }

    /**
     * 加载验证码图片，每次都从网络取（不走缓存）
     */
    public void loadImage(final String url) {
        loadingUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    InputStream in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    Logger.error("ImageCodeDialog", "load image code error: " + e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final Bitmap result = bitmap;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(loadingUrl)) {
                            codeImage.setImageBitmap(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void clearCode() {
        codeInput.setText("");
    }

    public void focusInput() {
        codeInput.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public String getCode() {
        return codeInput.getText().toString().trim();
    }
}
