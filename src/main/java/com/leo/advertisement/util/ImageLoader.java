package com.leo.advertisement.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Downloads an ad image into a bitmap; the callback gets null when the download fails.
 */
public class ImageLoader {

    static synchronized com.nostra13.universalimageloader.core.ImageLoader loader() {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(AppContext.get()));
        }
        return loader;
    }

    public void load(String url, final ImageLoadCallback callback) {
        loader().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onLoaded(imageUri, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onLoaded(imageUri, null);
            }
        });
    }

    public interface ImageLoadCallback {
        void onLoaded(String imageUrl, Bitmap bitmap);
    }
}
