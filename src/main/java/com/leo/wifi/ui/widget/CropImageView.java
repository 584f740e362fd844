package com.leo.wifi.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture under a centred crop frame of the given size; the picture, fitted to the view,
 * can be dragged under the frame. getCropImage returns the part inside the frame.
 */
public class CropImageView extends View {

    private final Paint paint = new Paint();
    private final Rect frame = new Rect();
    private final Rect image = new Rect();
    private Drawable drawable;
    private int cropWidth, cropHeight;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        this.drawable = drawable;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Centres the frame and fits the picture so that it covers the frame. */
    private void layoutImage() {
        if (drawable == null) {
            return;
        }
        int w = getWidth() > 0 ? getWidth() : cropWidth;
        int h = getHeight() > 0 ? getHeight() : cropHeight;
        frame.set((w - cropWidth) / 2, (h - cropHeight) / 2, (w + cropWidth) / 2, (h + cropHeight) / 2);
        int dw = Math.max(drawable.getIntrinsicWidth(), 1), dh = Math.max(drawable.getIntrinsicHeight(), 1);
        float scale = Math.max(Math.min((float) w / dw, (float) h / dh),
                Math.max((float) cropWidth / dw, (float) cropHeight / dh));
        int iw = Math.round(dw * scale), ih = Math.round(dh * scale);
        image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
        drawable.setBounds(image);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawable == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int dx = Math.round(event.getX() - lastX), dy = Math.round(event.getY() - lastY);
            // The picture always keeps covering the frame.
            dx = Math.max(frame.right - image.right, Math.min(frame.left - image.left, dx));
            dy = Math.max(frame.bottom - image.bottom, Math.min(frame.top - image.top, dy));
            image.offset(dx, dy);
            drawable.setBounds(image);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public Bitmap getCropImage() {
        if (drawable == null || cropWidth <= 0 || cropHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-frame.left, -frame.top);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
            canvas.drawRect(frame, paint);
        }
    }
}
