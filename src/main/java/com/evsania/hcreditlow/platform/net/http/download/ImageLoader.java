package com.evsania.hcreditlow.platform.net.http.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * 把网络图片或本地图片文件显示到 ImageView，由 Glide 加载并缓存。
 * 地址可以是 http(s) URL，也可以是本地文件路径。
 */
public class ImageLoader {

    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * 加载中显示 placeholder，失败显示 error。
     */
    public void loadImage(Context context, String url, ImageView view, int placeholder, int error) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(view);
    }

    public void displayImage(Context context, String url, ImageView view, int placeholder, int error) {
        loadImage(context, url, view, placeholder, error);
    }

    public void display(Context context, String url, ImageView view, int placeholder, int error) {
        loadImage(context, url, view, placeholder, error);
    }

    public void loadUrl(Context context, String url, ImageView view, int placeholder, int error) {
        loadImage(context, url, view, placeholder, error);
    }

    public void loadLocal(Context context, String path, ImageView view, int placeholder, int error) {
        loadImage(context, path, view, placeholder, error);
    }

    /**
     * 取得位图后交给 callback（失败时位图为 null），由 callback 决定如何显示。
     */
    public void loadBitmap(Context context, String url, ImageView view, ImageLoadCallback callback) {
        Glide.with(context).load(url).asBitmap().into(new CallbackTarget(url, view, callback));
    }

    public void load(Context context, String url, ImageView view, int placeholder, int error, ImageLoadCallback callback) {
        BitmapRequestBuilder<String, Bitmap> builder = Glide.with(context).load(url).asBitmap().placeholder(placeholder).error(error);
        builder.into(new CallbackTarget(url, view, callback));
    }

    private static class CallbackTarget extends BitmapImageViewTarget {
        private final Object key;
        private final ImageLoadCallback callback;

        CallbackTarget(Object key, ImageView view, ImageLoadCallback callback) {
            super(view);
            this.key = key;
            this.callback = callback;
        }

        @Override
        protected void setResource(Bitmap resource) {
            callback.onBitmapLoaded(key, getView(), resource);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            callback.onBitmapLoaded(key, getView(), null);
        }
    }
}
