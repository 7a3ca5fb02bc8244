// Stand-in for the cytalin SDK sample's ID-card capture screen
// (com.cytalin.liveness.sample.idcard_captor.SampleIdcardCaptorActivity), not served. The camera is a
// device: the "picture" is taken from an image file the tester provides, the path in extra
// EXTRA_IMAGE_PATH or else the first file named idcard_front* (card_type 272) / idcard_back* (273) in the
// app's external files dir (e.g. idcard_front.jpg, or idcard_front_<name>_<id number>.jpg, whose name the
// backend replacement's OCR reads). A picture that decodes is saved as a new JPEG in the cache dir under
// the input's base name, its path written to
// ConfigStore ID_CARD_FRONT_FILE_PATH / ID_CARD_BACK_FILE_PATH with IS_TAKE_YITU_FRONT / _BACK = true,
// and the screen closes. Without a readable picture nothing is written.
package com.cytalin.liveness.sample.idcard_captor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.evsania.hcreditlow.helper.ConfigStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SampleIdcardCaptorActivity extends Activity {
    public static final String EXTRA_IMAGE_PATH = "image_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean front = getIntent().getIntExtra("card_type", 272) == 272;
        String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        File input = path != null ? new File(path) : firstPicture(front ? "idcard_front" : "idcard_back");
        Bitmap picture = input.isFile() ? BitmapFactory.decodeFile(input.getAbsolutePath()) : null;
        if (picture == null) {
            Toast.makeText(this, "没有可用的身份证图片: " + input.getName(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        File taken = new File(getCacheDir(), input.getName().replaceFirst("\\.[^.]*$", "") + "_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(taken);
            try {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Toast.makeText(this, "保存身份证图片失败", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (front) {
            ConfigStore.getInstance().put("ID_CARD_FRONT_FILE_PATH", taken.getAbsolutePath());
            ConfigStore.getInstance().put("IS_TAKE_YITU_FRONT", true);
        } else {
            ConfigStore.getInstance().put("ID_CARD_BACK_FILE_PATH", taken.getAbsolutePath());
            ConfigStore.getInstance().put("IS_TAKE_YITU_BACK", true);
        }
        finish();
    }

    private File firstPicture(String prefix) {
        File dir = getExternalFilesDir(null);
        String[] names = dir.list();
        if (names != null) {
            java.util.Arrays.sort(names);
            for (String name : names) {
                if (name.startsWith(prefix)) return new File(dir, name);
            }
        }
        return new File(dir, prefix + ".jpg");
    }
}
