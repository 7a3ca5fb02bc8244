// Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity), not served: a small working
// cropper. It shows the source picture; "确定" crops it (the crop frame is the whole picture, as no
// aspect ratio is asked for), scales it down to fit the max result size when one was given, writes it as
// JPEG to the output Uri and returns RESULT_OK with the output Uri; "取消" or back returns RESULT_CANCELED. A source that
// can't be read or an output that can't be written returns UCrop.RESULT_ERROR with the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private Bitmap source;
    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            InputStream in = "file".equals(input.getScheme()) ? new FileInputStream(input.getPath())
                    : getContentResolver().openInputStream(input);
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (source == null) {
                throw new IOException("not a picture: " + input);
            }
        } catch (Exception e) {
            fail(e);
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(source);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        root.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancel);
        setContentView(root);
    }

    private void crop() {
        // No aspect ratio is asked for, so the crop frame is the whole picture; it is scaled down to
        // fit the max result size when one was given.
        int maxX = getIntent().getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = getIntent().getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        float scale = 1f;
        if (maxX > 0 && maxY > 0) {
            scale = Math.min(1f, Math.min(maxX / (float) source.getWidth(), maxY / (float) source.getHeight()));
        }
        Bitmap result = scale == 1f ? source : Bitmap.createScaledBitmap(source,
                Math.max(1, Math.round(source.getWidth() * scale)), Math.max(1, Math.round(source.getHeight() * scale)), true);
        try {
            OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output);
            try {
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            fail(e);
            return;
        }
        Intent data = new Intent();
        data.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
        setResult(RESULT_OK, data);
        finish();
    }

    private void fail(Exception e) {
        Intent data = new Intent();
        data.putExtra(UCrop.EXTRA_ERROR, e);
        setResult(UCrop.RESULT_ERROR, data);
        finish();
    }
}
