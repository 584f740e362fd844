/*
 * Password entry dialog built on BaseDialog, with an edit field and an eye icon that switches the
 * input type between masked and visible text. The constructor inflates the layout, wires the icon
 * and asks Utility to bring up the keyboard after 300 ms. For hotspot passwords, setPassword caps
 * input at 32 characters and attaches a watcher that enables BaseDialog's right button only while
 * the text has at least 8 characters. getPassword reads the current text back.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.leo.wifi.R;
import com.leo.wifi.utils.CommonUtils;
import com.leo.wifi.utils.Utility;

public class PasswordEditDialog extends BaseDialog implements View.OnClickListener {
    private EditText passwordEdit;
    /**
     * Tracks the eye icon's state. It starts false and flips on each tap.
     */
    private boolean passwordVisible;
    private ImageView cipherSwitcher;

    public PasswordEditDialog(Context context) {
        super(context, R.style.bt_dialog);
        super.addContentView(View.inflate(context, R.layout.dialog_simple_edit, null));
        passwordEdit = (EditText) findViewById(R.id.dlg_edit);
        cipherSwitcher = (ImageView) findViewById(R.id.dlg_cipher_switcher);
        cipherSwitcher.setOnClickListener(this);
        passwordVisible = false;

        Utility.showKeyboardDelayed(passwordEdit, 300);
    }

    public void setHint(String hint) {
        passwordEdit.setHint(hint);
    }

    public void setPassword(CharSequence password, boolean isHotspot) {
        if (password != null && !TextUtils.isEmpty(password)) {
            passwordEdit.setText(password);
            // Puts the cursor after the last character, e.g. at position 8 for an 8-character
            // password.
            passwordEdit.setSelection(passwordEdit.getText().length());
        } else {
            passwordEdit.setText("");
        }
        // The watcher is added after setText, so the text set above does not trigger it. The right
        // button keeps its current state until the user edits the field.
        if (isHotspot) {
            passwordEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});
            passwordEdit.addTextChangedListener(passwordWatcher);
        }

    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    public void setCipherSwitcherVisibility(int visibility) {
        cipherSwitcher.setVisibility(visibility);
        // Showing the switcher resets the field to masked password input. Hiding it leaves the
        // input type unchanged.
        if (visibility == View.VISIBLE) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_cipher_switcher: {
                // The flag, the icon and the input type change together on each tap, so all three
                // stay in step.
                if (passwordVisible) {
                    passwordVisible = false;
                    cipherSwitcher.setImageResource(R.mipmap.ic_password_cipher_close);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordVisible = true;
                    cipherSwitcher.setImageResource(R.mipmap.ic_password_cipher_open);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
            break;
        }
    }

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: "1234567" has 7 characters and disables the button, "12345678" has 8 and
            // enables it, and empty text disables it.
            if (!CommonUtils.isNullOrEmpty(s.toString()) && s.length() > 7) {
                getRightButton().setEnabled(true);
            } else {
                getRightButton().setEnabled(false);
            }
        }
    };
}
