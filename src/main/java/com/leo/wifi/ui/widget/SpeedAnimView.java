package com.leo.wifi.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Speed dial needle, turning about the view's centre: degree 0 points straight up, -90 left and
 * 90 right. animatToDegree turns it smoothly from where it is.
 */
public class SpeedAnimView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float degree;
    private ValueAnimator animator;

    public SpeedAnimView(Context context) {
        this(context, null);
    }

    public SpeedAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xe5, 0x39, 0x35));
    }

    public void setDegree(int degree) {
        if (animator != null) {
            animator.cancel();
        }
        this.degree = degree;
        invalidate();
    }

    public void animatToDegree(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(degree, target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degree = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float len = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        canvas.save();
        canvas.rotate(degree, cx, cy);
        paint.setStrokeWidth(Math.max(len / 15f, 2f));
        canvas.drawLine(cx, cy, cx, cy - len, paint);
        canvas.drawCircle(cx, cy, Math.max(len / 10f, 3f), paint);
        canvas.restore();
    }
}
