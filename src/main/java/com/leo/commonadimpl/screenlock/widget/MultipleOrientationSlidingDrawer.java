package com.leo.commonadimpl.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * Sliding drawer whose handle can sit at the left, centre or right of its edge, with a padding
 * from that side. Opening, closing and the drawer listeners are those of {@link SlidingDrawer}.
 */
public class MultipleOrientationSlidingDrawer extends SlidingDrawer {

    public enum HandlePosition {
        LEFT, CENTER, RIGHT
    }

    private HandlePosition handlePosition = HandlePosition.CENTER;
    private int handlePadding;

    public MultipleOrientationSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleOrientationSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHandlePadding(int padding) {
        handlePadding = padding;
        requestLayout();
    }

    public void setHandlePosition(HandlePosition position) {
        handlePosition = position;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View handle = getHandle();
        int width = handle.getMeasuredWidth();
        int left;
        if (handlePosition == HandlePosition.LEFT) {
            left = handlePadding;
        } else if (handlePosition == HandlePosition.RIGHT) {
            left = (r - l) - width - handlePadding;
        } else {
            left = ((r - l) - width) / 2;
        }
        handle.layout(left, handle.getTop(), left + width, handle.getBottom());
    }
}
