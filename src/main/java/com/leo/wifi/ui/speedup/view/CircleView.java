/*
 * Draws one stroked circle in the middle of the view; its stroke width, radius and alpha are set
 * from outside. Each setter stores the value, updates the shared Paint where it applies and calls
 * invalidate so onDraw repaints. onSizeChanged recomputes the centre and a square box around it,
 * and onDraw takes the circle's centre from that box.
 */
package com.leo.wifi.ui.speedup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private Paint paint;
    private Rect bounds = new Rect();
    private Point center = new Point();
    private int circleWidth = 0;

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Set up the stroke paint
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        // circleAlpha already holds 255 here, because field initializers run before the
        // constructor body that calls init.
        paint.setAlpha(circleAlpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circleWidth);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x = bounds.centerX();
        int y = bounds.centerY();

        canvas.drawCircle(x, y, circleRadius, paint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The circle is placed in a box built around the center point, which is the view's own
        // middle.
        center.set(w / 2, h / 2);
        bounds = computeBounds(w, h);
    }


    // Square box 1.2 times the smaller side, centred on the center point
    private Rect computeBounds(int suggestedW, int suggestedH) {
        final int x = center.x;
        final int y = center.y;

        // Example: w=500, h=300 gives centre (250,150), boxSize 360, top -30 and left 70, so the
        // box is (70,-30,430,330); its centre is still (250,150) and it can reach past the view's
        // edges.
        int boxSize = (int) (Math.min(suggestedW, suggestedH) * 1.2);
        int viewTop = y - boxSize / 2;
        int viewLeft = x - boxSize / 2;


        return new Rect(viewLeft, viewTop, viewLeft + boxSize, viewTop + boxSize);
    }


    private int circleRadius = 0;


    public void setCircleWidth(int width) {
        this.circleWidth = width;
        // The paint is built in the constructor, so setters may be called any time after
        // construction; the stroke is centred on the radius line, half inside and half outside.
        paint.setStrokeWidth(circleWidth);
        invalidate();
    }


    public void setCircleRadius(int radius) {
        this.circleRadius = radius;
        invalidate();
    }


    private int circleAlpha = 255;


    public void setCircleAlpha(int alpha) {
        this.circleAlpha = alpha;
        paint.setAlpha(circleAlpha);
        invalidate();
    }


    private int getDrawAreaSize() {
        return bounds.width();
    }


    private int maxSize = 1000;
}
