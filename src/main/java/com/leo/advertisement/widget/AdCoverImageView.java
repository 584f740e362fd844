/*
 * An ImageView that sizes itself from its drawable's aspect ratio. onMeasure keeps the spec width
 * and derives the height from it, or keeps the height and derives the width when only a height is
 * given. If no drawable is set, the view collapses to zero size, and if any exception is thrown it
 * falls back to ImageView's own measurement.
 */
package com.leo.advertisement.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdCoverImageView extends ImageView {
    public AdCoverImageView (Context context) {
        super(context);
    }

    public AdCoverImageView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCoverImageView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        /** Try to adjust it by the original drawable's size ratio. */
        try {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                setMeasuredDimension(0, 0);
                return;
            }
            int originWidth = MeasureSpec.getSize(widthMeasureSpec);
            int originHeight = MeasureSpec.getSize(heightMeasureSpec);

            // With neither dimension available there is nothing to scale from, so the view reports
            // 0x0.
            if (originHeight == 0 && originWidth == 0) {
                setMeasuredDimension(originWidth, originHeight);
                return;
            }
            //如果高度为0或者没有设定layout_height
            if (originHeight == 0) {
                // Example: spec width 300 with a 600x400 drawable gives a height of 300*400/600 =
                // 200.
                setMeasuredDimension(originWidth, (int) ((float) originWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()));
            }
            //如果宽度为0或者没有设定layout_width
            else if (originWidth == 0) {
                setMeasuredDimension((int) ((float) originHeight * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()), originHeight);
            } else {
                // When both sizes are given, the height spec is ignored and the height is again
                // derived from the width.
                setMeasuredDimension(originWidth, (int) ((float) originWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()));
            }
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
