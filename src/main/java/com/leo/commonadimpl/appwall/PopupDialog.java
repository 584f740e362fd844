package com.leo.commonadimpl.appwall;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.leo.wifi.R;

/**
 * The one-time hint shown over the app wall; onFinished runs when it is closed.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(Activity activity, final Runnable onFinished) {
        super(activity);
        TextView message = new TextView(activity);
        message.setText(R.string.appwall_popup_message);
        setContentView(message);
        setCanceledOnTouchOutside(true);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onFinished != null) {
                    onFinished.run();
                }
            }
        });
    }
}
