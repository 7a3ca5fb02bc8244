/*
 * Decodes an image file into a smaller bitmap. It first reads only the image size, then picks an
 * integer sample size from the longer side. It also holds a fixed download folder path on external
 * storage.
 */
package com.evsania.hcreditlow.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class BitmapUtils {

    public static String imageDownloadPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "exampleapp"
            + File.separator + "imgdownload" + File.separator;

    public static Bitmap decodeSampledBitmap(String path, float reqWidth, float reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without loading pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;

        int perWidth = options.outWidth;
        int perHeight = options.outHeight;

        // 按较长的一边计算采样率，并在比例基础上再加2
        if (perWidth > perHeight && perWidth > reqWidth) {
            // Example: a 4000x3000 image with reqWidth 800 gives 4000/800 = 5, plus 2, so a sample
            // size of 7. A square image matches neither branch and decodes at full size.
            options.inSampleSize = ((int) (perWidth / reqWidth)) + 2;
        } else if (perHeight > perWidth && perHeight > reqHeight) {
            options.inSampleSize = ((int) (perHeight / reqHeight)) + 2;
        } else {
            options.inSampleSize = 1;
        }

        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }

        return BitmapFactory.decodeFile(path, options);

    }
}
