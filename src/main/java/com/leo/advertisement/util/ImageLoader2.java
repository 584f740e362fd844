package com.leo.advertisement.util;

import android.widget.ImageView;

/**
 * Shows ad images (cover, icon) from their URLs in image views.
 */
public class ImageLoader2 {

    public static void loadCover(String url, ImageView imageView) {
        ImageLoader.loader().displayImage(url, imageView);
    }

    public static void loadImage(String url, ImageView imageView) {
        loadCover(url, imageView);
    }

    public static void loadIcon(String url, ImageView imageView) {
        ImageLoader.loader().displayImage(url, imageView);
    }
}
