/*
 * Shows a list of step rows that the user cannot scroll; the list scrolls itself so the newest
 * revealed row stays in view. addItems lays out every row hidden, with a spacer after each one.
 * revealItem shows one row, runs its spinner for a given delay and then shows the result.
 * firstVisibleIndex and the cached viewport height carry the scroll position from one reveal to
 * the next.
 */
package com.leo.wifi.ui.securitycheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.leo.wifi.R;

public class IndicatorView extends ScrollView {
    public LinearLayout cellContainer;

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cellContainer = (LinearLayout) findViewById(R.id.llayout);
        // Consuming every touch stops the user from scrolling; only smoothScrollTo moves the list.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Gap between rows, 7 dp in pixels: for example 21 px at density 3.
        spacing = (int) (7f * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Expects an empty container, because revealItem finds row i at child 2i and its spacer at 2i
     * + 1; the caller clears the container first.
     */
    public void addItems(String[] items) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        firstVisibleIndex = 0;
        scrollTo(0, 0);
        for (int i = 0; i < items.length; ++i) {
            String txt = items[i];
            IndicatorCell cell = (IndicatorCell) inflater.inflate(
                    R.layout.indicator_cell_security, null);
            cell.textView.setText(txt);
            // INVISIBLE rather than GONE keeps each row's height in the layout, so height sums are
            // correct before rows are revealed.
            cell.setVisibility(View.INVISIBLE);
            cellContainer.addView(cell);

            View spaceView = new View(getContext());
            spaceView.setVisibility(View.INVISIBLE);
            cellContainer.addView(spaceView, 0, spacing);
        }
        // A trailing 300 px filler adds enough scroll range for the last rows to be brought to the
        // top.
        cellContainer.addView(new View(getContext()), 0, 300);
    }

    private int spacing = 0;

    public void revealItem(int index, int delay, final boolean success) {
        final IndicatorCell cell = (IndicatorCell) cellContainer.getChildAt(index * 2);
        final View spaceView = cellContainer.getChildAt(index * 2 + 1);
        cell.setVisibility(View.VISIBLE);
        spaceView.setVisibility(View.VISIBLE);
        if (success) {
            cell.textView.setTextColor(0xffffffff);
        } else {
            cell.textView.setTextColor(getContext().getResources().getColor(
                    R.color.security_detector_warn_bg));
        }
        cell.showLoading();
        cell.postDelayed(new Runnable() {
            @Override
            public void run() {
                cell.showResult(success);
            }
        }, delay);

        // Posted so it runs after the newly visible row has gone through layout and its height is
        // known.
        cellContainer.post(new Runnable() {
            @Override
            public void run() {
                // The viewport height is read once and reused; zero means it has not been measured
                // yet.
                if (viewHeight == 0) {
                    viewHeight = getHeight();
                }
                // When rows firstVisibleIndex..index no longer fit, the first visible row moves
                // forward until they do, and that row is scrolled to the top. Example: viewport
                // 300 px, rows 80 px, spacing 21 px; rows 0..3 need 4*80 + 3*21 = 383, so row 1 is
                // tried: 3*80 + 2*21 = 282 fits, and the list scrolls to row 1's top.
                if (getHeightBetween(firstVisibleIndex, index) > viewHeight) {
                    // Fallback when no earlier row fits: the loop ends with firstVisibleIndex
                    // equal to index, and the new row is scrolled to the top.
                    int y = cell.getTop();
                    firstVisibleIndex++;
                    for (; firstVisibleIndex < index; ) {
                        if (getHeightBetween(firstVisibleIndex, index) <= viewHeight) {
                            y = ((IndicatorCell) cellContainer.getChildAt(firstVisibleIndex * 2)).getTop();
                            break;
                        }
                        firstVisibleIndex++;
                    }
                    smoothScrollTo(0, y);
                }
            }
        });
    }

    private int firstVisibleIndex = 0;
    private int viewHeight = 0;

    /**
     * Height from the top of row first to the bottom of row last: each row plus one spacing, minus
     * the trailing spacing. Returns -spacing when first is past last.
     */
    private int getHeightBetween(int first, int last) {
        int height = 0;
        for (; first <= last; ++first) {
            height += ((IndicatorCell) cellContainer.getChildAt(first * 2)).getHeight() + spacing;
        }
        return height - spacing;
    }
}
