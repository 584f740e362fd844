package com.leo.wifi.toolbox.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.leo.wifi.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image cache of the app's Volley image loader: decoded bitmaps in memory (an eighth of the
 * heap) in front of PNG files in a directory, one per image, named by the md5 of its cache key.
 */
public final class DiskCacheHelper {

    private DiskCacheHelper() {
    }

    public static ImageLoader.ImageCache createImageCache(File cacheDir) {
        final File dir = new File(cacheDir, "images");
        final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
                (int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        return new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String key) {
                Bitmap bitmap = memory.get(key);
                if (bitmap == null) {
                    File file = new File(dir, CommonUtils.md5(key));
                    if (file.isFile()) {
                        bitmap = BitmapFactory.decodeFile(file.getPath());
                        if (bitmap != null) {
                            memory.put(key, bitmap);
                        }
                    }
                }
                return bitmap;
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                memory.put(key, bitmap);
                dir.mkdirs();
                try {
                    FileOutputStream out = new FileOutputStream(new File(dir, CommonUtils.md5(key)));
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    // the image stays cached in memory only
                }
            }
        };
    }
}
