/*
 * Draws one white stroked circle around a settable center and animates it outward as a ring that
 * removes itself at the end. A caller adds the view to a ViewGroup, calls setCenter, then animate.
 * animate drives setCircleRadius, setCircleWidth and setCircleAlpha together through property
 * animators. Each setter updates the shared Paint or the radius and invalidates, and onDraw paints
 * the circle at the center of bounds.
 */
package com.leo.wifi.ui.signalenhance.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.leo.wifi.toolbox.debug.DebugLog;

public class CircleView extends View {

    /**
     * Square drawing area built around center; onDraw uses only its center point.
     */
    private Rect bounds = new Rect();
    private Point center = new Point();

    private int strokeWidth = 0;
    private int radius = 0;
    private int alpha = 255;

    private Paint paint;
    private int duration = 1000;

    public CircleView(Context context) {
        super(context);
        init(null, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        // Alpha is applied after setColor because setColor also replaces the paint's alpha with
        // the alpha of the color.
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bounds = computeBounds(w, h);
    }

    /**
     * Builds a square whose side is 1.2 times the smaller of w and h, centered on center. For
     * example, w=100, h=80 and center (50,40) give side 96 and a rect from (2,-8) to (98,88),
     * whose center is (50,40) again. With a zero size the rect collapses onto center, so the
     * circle still lands on center before layout.
     */
    private Rect computeBounds(int w, int h) {
        int drawMaxLen = (int) (Math.min(w, h) * 1.2);
        int top = center.y - drawMaxLen / 2;
        int left = center.x - drawMaxLen / 2;
        return new Rect(left, top, left + drawMaxLen, top + drawMaxLen);
    }

    public void setCenter(int x, int y) {
        this.center = new Point(x, y);
        // Recomputes from the current size so that a call made after layout takes effect without
        // waiting for onSizeChanged.
        bounds = computeBounds(getWidth(), getHeight());
    }

    public void setCircleWidth(int width) {
        this.strokeWidth = width;
        this.paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setCircleRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setCircleAlpha(int alpha) {
        this.alpha = alpha;
        this.paint.setAlpha(this.alpha);
        invalidate();
    }

    private int getDrawAreaSize() {
        return this.bounds.width();
    }

    /**
     * The property names reach setCircleRadius, setCircleWidth and setCircleAlpha by reflection,
     * so renaming those setters breaks the animation. All three values run linearly from min to
     * max over the same duration.
     */
    public void animate(int minRadius, int maxRadius, int minWidth, int maxWidth, int minAlpha, int maxAlpha, int duration) {

        LinearInterpolator linear = new LinearInterpolator();

        ObjectAnimator radiusAnimator = ObjectAnimator.ofInt(this, "circleRadius", minRadius, maxRadius);
        radiusAnimator.setDuration(duration);
        radiusAnimator.setInterpolator(linear);

        ObjectAnimator widthAnimator = ObjectAnimator.ofInt(this, "circleWidth", minWidth, maxWidth);
        widthAnimator.setDuration(duration);
        widthAnimator.setInterpolator(linear);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(this, "circleAlpha", minAlpha, maxAlpha);
        alphaAnimator.setDuration(duration);
        alphaAnimator.setInterpolator(linear);

        AnimatorSet set = new AnimatorSet();
        set.play(radiusAnimator).with(widthAnimator).with(alphaAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                DebugLog.log("CircleView", "anim start");
            }

            // When the set ends the ring detaches itself, so it must still be inside a ViewGroup
            // at that moment; each CircleView is used for one animation only.
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) getParent()).removeView(CircleView.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLog.log("CircleView", "anim cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                DebugLog.log("CircleView", "anim repeat");
            }
        });

        set.start();

    }


}
