package com.evsania.hcreditlow.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evsania.hcreditlow.platform.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 后台把照片压缩保存到文件，保存后在主线程回调文件路径
 */
public class BitmapSaveTask extends AsyncTask<Bitmap, Void, String> {

    public interface OnSavedListener {
        void onSaved(String filePath);
    }

    private final Activity activity;
    private final File target;
    private final OnSavedListener listener;

    public BitmapSaveTask(Activity activity, File target, OnSavedListener listener) {
        this.activity = activity;
        this.target = target;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return target.getAbsolutePath();
        } catch (IOException e) {
            Logger.error("BitmapSaveTask", "save picture error: " + e.toString());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String filePath) {
        if (filePath != null && !activity.isFinishing()) {
            listener.onSaved(filePath);
        }
    }
}
