/*
 * ImageView that shows a picture from a file path. It decodes the file at a power-of-two sample
 * size so that neither side exceeds a given limit. Decoding reads the file twice, the first time
 * for its dimensions only.
 */
package com.evsania.hcreditlow.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.Logger;

import java.io.File;

public class LoadImageView extends ImageView {


    public LoadImageView(Context context) {
        super(context);
    }

    public LoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Returns null when the file cannot be decoded or decoding runs out of memory, and that null
     * goes straight to setImageBitmap.
     */
    private Bitmap decodeSampledBitmap(String bitmapPath, int maxHeight, int maxWidth) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        int originalHeight, originalWidth;
        BitmapFactory.decodeFile(bitmapPath, options);
        int scale = 1;
        originalWidth = options.outWidth;
        originalHeight = options.outHeight;
        // An unreadable file leaves both sizes at -1, so no scaling is tried.
        if (originalHeight > maxHeight || originalWidth > maxWidth) {
            while (true) {
                // Doubles the scale while either side exceeds its limit, so both sides end up
                // within their limits. 4000x3000 with limit 1000 stops at scale 4, giving
                // 1000x750. 4000x800 stops at scale 4, giving 1000x200.
                if (originalHeight / scale > maxHeight || originalWidth / scale > maxWidth) {
                    scale *= 2;
                } else {
                    break;
                }
            }
        }
        options.inJustDecodeBounds = false;
        // Keeps one pixel in every scale along each side, so memory drops by scale squared.
        options.inSampleSize = scale;
        try {
            bitmap = BitmapFactory.decodeFile(bitmapPath, options);
            Logger.log(null, "max size" + maxHeight + "*" + maxWidth);
            Logger.log(null, "original size:" + originalWidth + "*" + originalHeight);
            Logger.log(null, "output size:" + options.outWidth + "*" + options.outHeight);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }

        return bitmap;
    }

    public void setBitmapByFilePath(String filePath, int maxSize) {
        // Does nothing, keeping the previous image, when CollectionUtils.isEmpty reports the path
        // empty or the file is absent. maxSize limits both height and width.
        if (!CollectionUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                setImageBitmap(decodeSampledBitmap(filePath, maxSize, maxSize));
            }
        }
    }
}
