/*
 * Dialog for joining a Wi-Fi network, with a title, an optional second title, a masked password
 * field with an eye toggle, and a share checkbox. The constructor inflates the layout and hides
 * the second title until setSecondTitle is called. It also reports a password-click event through
 * UbcEventReporter and shows the keyboard after 300 ms. Callers read the result with getPassword
 * and isShareChecked. setPasswordWatcherEnabled lets them require at least 8 characters before
 * BaseDialog's right button is enabled.
 */
package com.leo.wifi.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.utils.CommonUtils;
import com.leo.wifi.utils.Utility;

public class WifiConnectDialog extends BaseDialog implements View.OnClickListener{

    private TextView titleView;
    private EditText passwordEdit;
    private CheckBox shareCheckBox;
    private TextView secondTitle;

    /**
     * Toggling visibility swaps the transformation method rather than the input type, so the field
     * keeps its password input type throughout.
     */
    private ImageView passwordSwitcher;
    private boolean passwordVisible;

    public WifiConnectDialog(Context context) {
        super(context, R.style.bt_dialog);
        super.addContentView(View.inflate(context, R.layout.dialog_wifi_connect, null));

        passwordEdit = (EditText) findViewById(R.id.wifi_connect_password);
        shareCheckBox = (CheckBox) findViewById(R.id.wifi_connect_share);

        secondTitle = (TextView) findViewById(R.id.wifi_connect_second_title);
        secondTitle.setVisibility(View.GONE);

        passwordSwitcher = (ImageView) findViewById(R.id.wifi_connect_password_switcher);
        // The listener sits on the surrounding layout, so onClick matches that layout's id and not
        // the icon's.
        findViewById(R.id.wifi_connect_password_switcher_layout).setOnClickListener(this);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;

        titleView = (TextView) findViewById(R.id.wifi_connect_title);
        setBottomDividerVisible(true);
        // Only unchecking reports an event. Checking the box again reports nothing.
        shareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    UbcEventReporter.onEventWifiConnectFail();
                }
            }
        });

        // Reported once each time the dialog is constructed.
        UbcEventReporter.onEventWifiPasswordClick();
        Utility.showKeyboardDelayed(passwordEdit, 300);
    }

    public void setWifiTitle(String title) {
        titleView.setText(title);
    }

    public void setShareVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        shareCheckBox.setVisibility(visibility);
    }

    public void setSecondTitle(String title) {
        secondTitle.setText(title);
        secondTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Enabling disables the right button at once, before any text is checked, so it stays disabled
     * until the user types. Disabling removes the watcher and re-enables the button.
     */
    public void setPasswordWatcherEnabled(boolean enable) {
        if (enable) {
            if (passwordEdit != null && passwordWatcher != null) {
                getRightButton().setEnabled(false);
                passwordEdit.addTextChangedListener(passwordWatcher);
            }
        } else {
            passwordEdit.removeTextChangedListener(passwordWatcher);
            getRightButton().setEnabled(true);
        }
    }

    /**
     * Has a visible effect only after setSecondTitle, because the second title starts hidden.
     */
    public void setSecondTitleColor(int color) {
        secondTitle.setTextColor(color);
    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    public boolean isShareChecked() {
        return shareCheckBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_connect_password_switcher_layout: {
                // Example: from masked, a tap sets passwordVisible to true, shows the open icon
                // and reveals the text, and a second tap masks it again.
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordSwitcher.setImageResource(R.mipmap.ic_password_cipher_close);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordVisible = true;
                    passwordSwitcher.setImageResource(R.mipmap.ic_password_cipher_open);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // 修改可视时改变的是密码框的内容，这里重新修改一下光标位置！
                String content = passwordEdit.getText().toString();
                // Empty text skips setSelection. Otherwise the cursor goes to the end, e.g.
                // position 5 for "abcde".
                if (!CommonUtils.isNullOrEmpty(content)) {
                    passwordEdit.setSelection(content.length());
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
            // Same rule as the hotspot watcher in PasswordEditDialog: 7 characters keep the button
            // disabled, and 8 or more enable it.
            if (!CommonUtils.isNullOrEmpty(s.toString()) && s.length() > 7) {
                getRightButton().setEnabled(true);
            } else {
                getRightButton().setEnabled(false);
            }
        }
    };

}
