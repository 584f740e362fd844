/*
 * Vertical list of stage cells that the user cannot scroll; it moves only when code asks it to.
 * populate fills the container with hidden cells and spacers. scrollToStep then reveals each step
 * in order. When the revealed cells outgrow the viewport, it scrolls so that the newest run of
 * cells that fits is on screen. currentIndex records the first cell kept in view between calls.
 */
package com.leo.wifi.ui.signalenhance.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.leo.wifi.R;

public class IndicatorView extends ScrollView {

    public LinearLayout container;
    private int currentIndex = 0;
    private int viewportHeight = 0;
    private int spacing = 0;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (LinearLayout) findViewById(R.id.llayout);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch blocks finger scrolling, while smoothScrollTo still works.
                return true; //forbid manual scroll
            }
        });
        Resources res = getContext().getResources();
        spacing = (int) (7f * res.getDisplayMetrics().density);
    }

    /**
     * Appends to the container without clearing it, so the caller empties it first; currentIndex
     * and the scroll position are reset.
     */
    public void populate(String[] texts) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentIndex = 0;
        scrollTo(0, 0);
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            final IndicatorCell view = (IndicatorCell) inflater.inflate(R.layout.indicator_cell_signal_enhance, null);
            view.textView.setText(text);
            view.setVisibility(INVISIBLE);
            container.addView(view);
            View spaceView = new View(getContext());
            spaceView.setVisibility(INVISIBLE);
            // This is the addView(child, width, height) overload: a zero-width spacer that is
            // spacing px tall. Children therefore alternate cell and spacer, with cell i at index
            // 2*i and its spacer at 2*i+1.
            container.addView(spaceView, 0, spacing);
        }
        View lastView = new View(getContext());
        // A 300 px filler after the last cell adds content height, so the final cells can be
        // scrolled toward the top.
        container.addView(lastView, 0, 300);
    }

    /**
     * Steps must arrive in increasing order, since the scroll logic only moves currentIndex
     * forward. The cell is switched to done after delay ms.
     */
    public void scrollToStep(final int step, final int delay) {
        final IndicatorCell cell = (IndicatorCell) container.getChildAt(step * 2);
        View spaceView = container.getChildAt(step * 2 + 1);
        cell.setVisibility(VISIBLE);
        spaceView.setVisibility(VISIBLE);
        cell.show();
        cell.postDelayed(new Runnable() {
            @Override
            public void run() {
                cell.showDone();
            }
        }, delay);
        // Posting defers the measurement until the newly visible cell has been laid out and has a
        // real height.
        container.post(new Runnable() {
            @Override
            public void run() {

                if (viewportHeight == 0) {
                    // Cached from the first call, when the view has been laid out.
                    viewportHeight = getHeight();
                }

                // If cells currentIndex..step overflow the viewport, currentIndex advances to the
                // first cell whose run through step fits, and that cell's top is scrolled to. If
                // none fits before step, the view scrolls to step's own cell.
                if (measureHeight(currentIndex, step) > viewportHeight) {

                    int scrollTop = cell.getTop();
                    currentIndex += 1;
                    while (currentIndex < step) {
                        if (measureHeight(currentIndex, step) <= viewportHeight) {
                            IndicatorCell firstShow = (IndicatorCell) container.getChildAt(currentIndex * 2);
                            scrollTop = firstShow.getTop();
                            break;
                        }
                        currentIndex += 1;
                    }
                    smoothScrollTo(0, scrollTop);
                }
            }
        });
    }

    /**
     * Sums the heights of cells start through end with spacing between them but not after the last
     * one. For example, three 40 px cells with 7 px spacing give 3*47-7 = 134.
     */
    private int measureHeight(int start, int end) {
        int ret = 0;
        for (int i = start; i <= end; i++) {
            IndicatorCell cell = (IndicatorCell) container.getChildAt(i * 2);
            ret += cell.getHeight();
            ret += spacing;
        }
        return ret - spacing;
    }

}
