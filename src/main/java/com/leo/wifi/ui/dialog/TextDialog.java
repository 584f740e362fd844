/*
 * Plain text-message dialog built on BaseDialog with the dialog_simple_text layout, and with no
 * override of outside-touch or Back handling. setMessageText sets the text and, after layout,
 * left-aligns it when it wraps onto two or more lines and centres it otherwise.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.leo.wifi.R;

public class TextDialog extends BaseDialog {
    private TextView messageView;

    public TextDialog(Context context) {
        super(context, R.style.bt_dialog);
        super.addContentView(View.inflate(context, R.layout.dialog_simple_text, null));
        messageView = (TextView) findViewById(R.id.dlg_content);
    }

    public void setMessageText(CharSequence message) {
        // Null or empty messages are ignored, leaving the layout's text and gravity as they were.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.post(new Runnable() {
                @Override
                public void run() {
                    if (messageView.getLineCount() > 1) {
                        messageView.setGravity(Gravity.LEFT);
                    } else {
                        messageView.setGravity(Gravity.CENTER);
                    }
                }
            });
        }
    }
}
