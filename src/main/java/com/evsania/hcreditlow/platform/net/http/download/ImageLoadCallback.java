/*
 * Callback that receives a loaded bitmap together with its lookup key and its target ImageView.
 */
package com.evsania.hcreditlow.platform.net.http.download;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 加载图片 回调接口
 */
public interface ImageLoadCallback {

    void onBitmapLoaded(Object key, ImageView view, Bitmap bitmap);
}
