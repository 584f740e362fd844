/*
 * Shows two connection choices under a title and forwards each tap to an optional ChooseListener;
 * with no listener set, taps do nothing.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;
import android.view.View;

import com.leo.wifi.R;

public class ChooseConnectDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Null until setListener is called; onClick checks it on every tap.
     */
    private ChooseListener listener;

    public ChooseConnectDialog(Context context) {
        super(context, R.style.bt_dialog);

        View view = View.inflate(context, R.layout.dialog_choose_connect, null);
        // Added to the base content area, so the choices sit below the base title.
        super.addContentView(view);

        this.setDialogTitle(context.getString(R.string.dlg_connect_free_wifi_title));
        view.findViewById(R.id.choose_dig).setOnClickListener(this);
        view.findViewById(R.id.choose_input).setOnClickListener(this);
    }

    /**
     * Can be set any time before a tap, since the field is read on each click.
     */
    public void setListener(ChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_dig:
                if (listener != null)
                    listener.onDigClicked();
                break;
            case R.id.choose_input:
                if (listener != null)
                    listener.onInputClicked();
                break;
            case R.id.cancel:
                this.dismiss();
                break;
        }
    }

    public static interface ChooseListener {
        public void onDigClicked();

        public void onInputClicked();
    }
}
