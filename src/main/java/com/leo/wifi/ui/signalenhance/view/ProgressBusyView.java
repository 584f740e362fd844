/*
 * Busy screen that pulses rings out of a logo while stage rows tick through an IndicatorView.
 * runStages lays out the stage texts and schedules each step at the sum of the earlier random
 * delays, then notifies busyListener after the total. startPulses and stopPulses control two
 * self-reposting runnables. Each pulse adds a CircleView to the container, and the ring removes
 * itself when its animation ends.
 */
package com.leo.wifi.ui.signalenhance.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.leo.wifi.R;

public class ProgressBusyView extends RelativeLayout {

    private RelativeLayout container;
    private View logoView;
    private IndicatorView indicator;
    private String[] stages;
    BusyListener busyListener;
    /**
     * Bound to the looper of the thread that builds the view, so the repeats run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Adds a ring, then reposts itself every 500 ms until stopPulses removes it.
     */
    private Runnable fastPulse = new Runnable() {
        @Override
        public void run() {
            addFastRing();
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Same loop as fastPulse with a 1500 ms period.
     */
    private Runnable slowPulse = new Runnable() {
        @Override
        public void run() {
            addSlowRing();
            handler.postDelayed(this, 1500);
        }
    };

    public ProgressBusyView(Context context) {
        super(context);
    }

    public ProgressBusyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBusyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        // Stage texts come from a string array resource; their count sets the number of steps.
        stages = getResources().getStringArray(R.array.signal_enhance_process);
        container = (RelativeLayout) findViewById(R.id.rlayout);
        logoView = findViewById(R.id.logo_done);
        indicator = (IndicatorView) findViewById(R.id.IndicatorView);
    }

    public void setBusyListener(BusyListener listener) {
        this.busyListener = listener;
    }

    /**
     * Each call clears and repopulates the indicator, but delays already posted by an earlier call
     * are not cancelled.
     */
    public void runStages() {
        indicator.container.removeAllViews();
        indicator.populate(stages);
        int total = 0;
        for (int i = 0; i < stages.length; i++) {
            // Random delay from 500 to 2999 ms, because Math.random is below 1.
            final int delay = 500 + (int) (Math.random() * 2500);
            final int index = i;
            // Step i starts at the sum of the earlier delays, and its own delay is when it turns
            // done. For example, delays 800 and 1200 start step 0 at 0 and step 1 at 800, and
            // finish at 2000.
            indicator.postDelayed(new Runnable() {
                @Override
                public void run() {
                    indicator.scrollToStep(index, delay);
                }
            }, total);
            total += delay;
        }

        // Fires when the last step turns done; with an empty stage array it fires at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (busyListener != null) busyListener.onBusyFinished();
            }
        }, total);
    }

    public void startPulses() {
        // These are posted to container, and later repeats on handler, so stopPulses removes them
        // from both.
        container.post(fastPulse);
        container.postDelayed(slowPulse, 1000);
    }

    /**
     * Only stops new rings; rings already animating finish and remove themselves.
     */
    public void stopPulses() {
        handler.removeCallbacks(fastPulse);
        handler.removeCallbacks(slowPulse);
        container.removeCallbacks(fastPulse);
        container.removeCallbacks(slowPulse);
    }

    /**
     * Ring centered on the logo's midpoint in its parent's coordinates. It grows from 15 to 74 dp,
     * thickens from 3 to 6 dp and fades from alpha 204 to 0 over 1 s.
     */
    private void addFastRing() {
        CircleView view = new CircleView(getContext());
        view.setCenter(
                (logoView.getLeft() + logoView.getRight()) / 2,
                (logoView.getTop() + logoView.getBottom()) / 2
        );
        container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        float density = getResources().getDisplayMetrics().density;
        view.animate(
                (int) (density * 15),
                (int) (density * 74),
                (int) (density * 3),
                (int) (density * 6),
                (int) (255 * 0.8),
                0,
                1000
        );
    }

    /**
     * A wider, fainter ring: it grows from 74 to 180 dp with a 2 dp stroke and fades from alpha 77
     * to 0 over 2 s, starting where the fast ring ends.
     */
    private void addSlowRing() {
        CircleView view = new CircleView(getContext());
        view.setCenter(
                (logoView.getLeft() + logoView.getRight()) / 2,
                (logoView.getTop() + logoView.getBottom()) / 2
        );
        container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        float density = getResources().getDisplayMetrics().density;
        view.animate(
                (int) (density * 74),
                (int) (density * 180),
                (int) (density * 2),
                (int) (density * 2),
                77,
                0,
                2000
        );
    }

}
