package com.leo.wifi.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Round (circle-masked) avatar image: a local bitmap, a default resource, or a picture loaded by
 * URL through Volley's ImageLoader.
 */
public class MaskNetworkImage extends ImageView {

    private final Path mask = new Path();
    private int defaultImageResId;
    private ImageLoader.ImageContainer request;
    private String currentUrl;

    public MaskNetworkImage(Context context) {
        super(context);
    }

    public MaskNetworkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalImageBitmap(Bitmap bitmap) {
        cancel();
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            showDefaultImage();
        }
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
        if (getDrawable() == null) {
            showDefaultImage();
        }
    }

    public void showDefaultImage() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageDrawable(null);
        }
    }

    public void loadImage(final String url, ImageLoader imageLoader) {
        cancel();
        if (url == null || imageLoader == null) {
            return;
        }
        currentUrl = url;
        request = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A row reused for another URL ignores the late answer of the previous one.
                if (response.getBitmap() != null && url.equals(currentUrl)) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (url.equals(currentUrl)) {
                    showDefaultImage();
                }
            }
        });
    }

    private void cancel() {
        currentUrl = null;
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mask.reset();
        mask.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mask);
        super.onDraw(canvas);
        canvas.restore();
    }
}
