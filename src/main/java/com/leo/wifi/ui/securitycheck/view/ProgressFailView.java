/*
 * Risk warning page whose two action labels get their click handlers from the hosting screen
 * through setActions.
 */
package com.leo.wifi.ui.securitycheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;

public class ProgressFailView extends RelativeLayout {

    private TextView fromText;
    private TextView toText;
    private TextView firstAction;
    private TextView secondAction;

    public ProgressFailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgressFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressFailView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        fromText = (TextView) findViewById(R.id.resultFrom);
        toText = (TextView) findViewById(R.id.resultTo);
        firstAction = (TextView) findViewById(R.id.fail_textView3);
        secondAction = (TextView) findViewById(R.id.fail_textView4);
    }

    /**
     * Call only after inflation, since the labels are found in onFinishInflate; fail_textView3
     * gets the first handler and fail_textView4 the second.
     */
    public void setActions(View.OnClickListener first, View.OnClickListener second) {
        firstAction.setOnClickListener(first);
        secondAction.setOnClickListener(second);
    }
}
