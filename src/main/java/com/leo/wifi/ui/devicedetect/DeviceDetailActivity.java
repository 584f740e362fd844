/*
 * Shows one detected device, found by the MAC in the "extra_mac" intent extra, and lets the user
 * edit its note and mark it familiar or unfamiliar. onCreate binds the views and then calls
 * loadDevice, which fetches the record from DeviceDetectManager, fills the text fields and only
 * then attaches clickListener to the two state buttons and the note row. Note and state changes
 * both go through DeviceDetectManager, keyed by the device MAC, and then update the views directly
 * without rereading the record. If no device is found, the fields keep their layout text and those
 * three views have no click listener.
 */
package com.leo.wifi.ui.devicedetect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.leo.wifi.R;
import com.leo.wifi.ui.BaseActivity;
import com.leo.wifi.ui.dialog.BaseDialog;
import com.leo.wifi.ui.dialog.PasswordEditDialog;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.CommonUtils;
import com.leo.wifi.utils.Utility;

/**
 * 设备详情
 */

public class DeviceDetailActivity extends BaseActivity {

    /**
     * Set once in loadDevice. It stays null when the extra is missing or empty or the manager
     * returns nothing, and the click paths check for that before reading it.
     */
    private DeviceInfo device;

    @BindView(R.id.layout_title_bar)
    public TitleBar mTitleBar;
    @BindView(R.id.name)
    public TextView mTxtName;
    @BindView(R.id.brand)
    public TextView mTxtBrand;
    @BindView(R.id.ip)
    public TextView mTxtIp;
    @BindView(R.id.mac)
    public TextView mTxtMac;
    @BindView(R.id.detect_first_time)
    public TextView mTxtFirstDetectTime;
    @BindView(R.id.detect_last_time)
    public TextView mTxtLastDetectTime;
    @BindView(R.id.note)
    public TextView mTxtNote;
    @BindView(R.id.btn_familiar)
    public TextView mBtnFamiliar;
    @BindView(R.id.btn_unfamiliar)
    public TextView mBtnUnfamiliar;
    @BindView(R.id.state_title)
    public TextView mTxtStateTitle;
    @BindView(R.id.note_container)
    public RelativeLayout mNoteContainer;


    /**
     * Shared by the note row and both state buttons. The null check here also covers
     * showNoteDialog, which reads device without checking it itself.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (device != null) {
                switch (v.getId()) {
                    case R.id.note_container:
                        showNoteDialog();
                        break;

                    // 1 = familiar
                    case R.id.btn_familiar:
                        saveState(1);
                        break;

                    // 2 = unfamiliar
                    case R.id.btn_unfamiliar:
                        saveState(2);
                        break;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_detail);
        // Views must be bound before loadDevice, because it writes into the bound fields.
        ButterKnife.bind(this);

        loadDevice();
    }

    private void loadDevice() {
        Intent intent = getIntent();
        if (intent != null) {

            String mac = intent.getStringExtra("extra_mac");
            if (!TextUtils.isEmpty(mac)) {
                // An empty or missing MAC skips the lookup and leaves device null.
                device = DeviceDetectManager.getInstance(getApplicationContext()).getDevice(mac);
            }
        }

        // The back button is wired whether or not a device was found, so the screen can be closed
        // either way.
        mTitleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (device != null) {
            mTxtBrand.setText(device.vendor);
            mTxtName.setText(device.displayName);
            mTxtIp.setText(device.ip);
            // First and last detection times come from the connection record's create and update
            // stamps, so device.connection must be non-null here.
            mTxtFirstDetectTime.setText(Utility.formatDateTime(device.connection.getCreateAt()));
            mTxtLastDetectTime.setText(Utility.formatDateTime(device.connection.getUpdateAt()));
            mTxtMac.setText(device.device.getMac());

            // An empty description shows the not_set placeholder instead of a blank row.
            if (TextUtils.isEmpty(device.device.getDesc())) {
                mTxtNote.setText(getString(R.string.not_set));
            }
            else {
                mTxtNote.setText(device.device.getDesc());
            }

            String familiarTitle = getString(R.string.familiar) + "/" + getString(R.string.unfamiliar);
            mTxtStateTitle.setText(familiarTitle);

            updateStateButtons(device.device.getState());

            mBtnFamiliar.setOnClickListener(clickListener);
            mBtnUnfamiliar.setOnClickListener(clickListener);
            mNoteContainer.setOnClickListener(clickListener);
        }
    }

    private void showNoteDialog() {
        // The password dialog serves as a plain text box. Cancel has an empty handler, and OK
        // passes the typed text on to saveNote.
        final PasswordEditDialog dialog = new PasswordEditDialog(this);
        dialog.setLeftButton(getString(R.string.common_cancel), new BaseDialog.ButtonClickListener() {

            @Override
            public void onClick2(View v) {
            }
        });
        dialog.setRightButton(getString(R.string.common_ok), new BaseDialog.ButtonClickListener() {

            @Override
            public void onClick2(View v) {
                String content = dialog.getPassword();
                // Text that CommonUtils.isNullOrEmpty flags is not saved, so the previous note
                // stays as it was.
                if (!CommonUtils.isNullOrEmpty(content)) {
                    saveNote(content);
                }
            }
        });
        dialog.setDialogTitle((CharSequence) getString(R.string.device_note));
        dialog.setHint(getString(R.string.device_note_hint));

        // Prefills the current note so the user edits it rather than retyping it.
        if (!TextUtils.isEmpty(device.device.getDesc())) {
            dialog.setPassword(device.device.getDesc(), false);
        }
        dialog.setCipherSwitcherVisibility(View.GONE);
        dialog.setBottomDividerVisible(true);
        dialog.show();
    }

    /**
     * Stores the note through the manager under this device's MAC, then shows the text at once
     * without reloading the record.
     */
    private void saveNote(String note) {
        if (device != null) {
            DeviceDetectManager.getInstance(getApplicationContext()).changeDeviceDesc(device.device.getMac(), note);
        }
        mTxtNote.setText(note);
    }

    /**
     * state is 1 for familiar and 2 for unfamiliar, as sent by clickListener. The buttons are
     * redrawn from the requested value, not from anything read back from the manager.
     */
    private void saveState(int state) {
        if (device != null) {
            DeviceDetectManager.getInstance(getApplicationContext()).changeDeviceState(device.device.getMac(), state);
        }
        updateStateButtons(state);
    }

    /**
     * Only 1 and 2 change anything; any other state leaves both buttons as they are. The chosen
     * button gets its colored text and icon, and the other is reset to the normal color and icon.
     */
    private void updateStateButtons(int state) {
        if (state == 1) {
            mBtnFamiliar.setTextColor(getResources().getColor(R.color.device_familiar_text));
            mBtnUnfamiliar.setTextColor(getResources().getColor(R.color.device_state_normal));
            mBtnFamiliar.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.device_familiar, 0, 0);
            mBtnUnfamiliar.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.device_normal, 0, 0);
        } else if (state == 2) {
            mBtnFamiliar.setTextColor(getResources().getColor(R.color.device_state_normal));
            mBtnUnfamiliar.setTextColor(getResources().getColor(R.color.device_unfamiliar_text));
            mBtnFamiliar.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.device_normal, 0, 0);
            mBtnUnfamiliar.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.device_unfamiliar, 0, 0);
        }
    }
}
