/*
 * A text-message dialog built on BaseDialog that cannot be cancelled by touching outside it or by
 * pressing Back. setMessageText fills the message view and, once the view is laid out, left-aligns
 * text that wraps and centres text that fits on one line.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.leo.wifi.R;

/**
 * 样式：文本对话框，
 * 不同于普通的文本对话框，不可取消
 */
public class BlockingTextDialog extends BaseDialog {
    private TextView messageView;
    public BlockingTextDialog(Context context) {
        super(context, R.style.bt_dialog);
        super.addContentView(View.inflate(context, R.layout.dialog_text, null));
        messageView = (TextView) findViewById(R.id.dlg_content);
        // With the Back-key override below, neither an outside touch nor Back closes this dialog,
        // so closing has to come from somewhere else.
        setCanceledOnTouchOutside(false);
    }

    public void setMessageText(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            // getLineCount is only valid after layout, so the alignment choice is posted to run
            // later. A null or empty message leaves the earlier text and gravity as they were.
            messageView.post(new Runnable() {
                @Override
                public void run() {
                    if (messageView.getLineCount() > 1) {
                        messageView.setGravity(Gravity.LEFT);
                    }else{
                        messageView.setGravity(Gravity.CENTER);
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back so the default cancel never runs. Every other key goes to
        // the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
