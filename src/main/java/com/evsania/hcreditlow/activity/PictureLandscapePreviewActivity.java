/*
 * Shows a captured ID-card photo from the file path in the launching intent and returns that same
 * path to the caller, with result code 200 to confirm or 400 to retake. onCreate finishes at once
 * with a toast when no path is given. Otherwise showPreviewImage wires both buttons, sets a hint
 * that depends on takeType, and decodes the file into the image view.
 */
package com.evsania.hcreditlow.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.view.LoadImageView;

public class PictureLandscapePreviewActivity extends Activity implements View.OnClickListener {

    private String filePath;//文件路径

    private int takeType;//2：国徽面，其他：人像面

    private boolean isRetake;

    /**
     * retakePicture sets result 400 and finishes before super runs, so a back press reports the
     * same result as tapping retake.
     */
    @Override
    public void onBackPressed() {
        retakePicture();
        super.onBackPressed();
    }

    private void confirmPicture() {
        Intent intent = new Intent();
        intent.putExtra("filePath", filePath);
        setResult(200, intent);
        finish();
    }

    private void retakePicture() {
        //返回重拍结果
        Intent intent = new Intent();
        intent.putExtra("filePath", filePath);
        setResult(400, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_takephoto_success:
                // Every branch calls confirmPicture, so neither takeType nor isRetake changes what
                // confirming does.
                if (takeType == 2) {
                    confirmPicture();
                }
                else if (isRetake) {
                    confirmPicture();
                }
                else {
                    confirmPicture();
                }
                break;
            case R.id.button_takephoto_retake:
                retakePicture();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_landscape_preview);
        filePath = getIntent().getStringExtra("filePath");
        // Defaults to 1 when the extra is absent, which selects the portrait-side hint, as does
        // any value other than 2.
        takeType = getIntent().getIntExtra("takeType", 1);
        isRetake = getIntent().getBooleanExtra("isRetake", false);
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(this, "图片数据为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showPreviewImage();
    }


    private void showPreviewImage() {

        View successButton = findViewById(R.id.button_takephoto_success);
        successButton.setOnClickListener(PictureLandscapePreviewActivity.this);
        View retakeButton = findViewById(R.id.button_takephoto_retake);
        retakeButton.setOnClickListener(PictureLandscapePreviewActivity.this);
        TextView bottomTv = (TextView) findViewById(R.id.bottom_view);
        //根据类型显示不同的提示 身份证照片界面
        String type = takeType == 2 ? "身份证国徽面" : "身份证人像面";
        // The hint is HTML so that Html.fromHtml renders the side name in the orange font color;
        // the rest stays in the view's own color.
        String html = "请保持<font color='#ff8200'>" + type + "信息</font>清晰、无遮挡";
        bottomTv.setText(Html.fromHtml(html));

        //显示照片
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        LoadImageView imageView = (LoadImageView) findViewById(R.id.iv_pic_show);
        // FIT_XY stretches the bitmap to fill the view on both axes without keeping its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
    }
}
