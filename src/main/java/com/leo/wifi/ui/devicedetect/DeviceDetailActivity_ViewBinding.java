/*
 * Connects DeviceDetailActivity's view fields to its layout and releases them again. The
 * constructor looks up each id under source and assigns the view to the matching field of target,
 * throwing with the quoted field name if a view is missing or of another type. unbind nulls the
 * same twelve fields so the activity no longer holds the views. It works once per binding, because
 * it clears target first.
 */
package com.leo.wifi.ui.devicedetect;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.leo.wifi.R;
import com.leo.wifi.ui.widget.TitleBar;

public class DeviceDetailActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields were filled. unbind sets it to null to mark the binding as
     * cleared.
     */
    private DeviceDetailActivity target;

    public DeviceDetailActivity_ViewBinding(DeviceDetailActivity target, View source) {
        this.target = target;

        // Each lookup checks the view against the field's declared type: mNoteContainer must be a
        // RelativeLayout, mTitleBar a TitleBar, and the rest TextViews.
        target.mTxtNote = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.note, "field 'mTxtNote'", TextView.class);
        target.mTxtName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name, "field 'mTxtName'", TextView.class);
        target.mTxtBrand = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.brand, "field 'mTxtBrand'", TextView.class);
        target.mTxtIp = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ip, "field 'mTxtIp'", TextView.class);
        target.mTxtMac = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.mac, "field 'mTxtMac'", TextView.class);
        target.mTxtFirstDetectTime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.detect_first_time, "field 'mTxtFirstDetectTime'", TextView.class);
        target.mTxtLastDetectTime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.detect_last_time, "field 'mTxtLastDetectTime'", TextView.class);
        target.mBtnFamiliar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_familiar, "field 'mBtnFamiliar'", TextView.class);
        target.mBtnUnfamiliar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_unfamiliar, "field 'mBtnUnfamiliar'", TextView.class);
        target.mTxtStateTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.state_title, "field 'mTxtStateTitle'", TextView.class);
        target.mNoteContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.note_container, "field 'mNoteContainer'", RelativeLayout.class);
        target.mTitleBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_title_bar, "field 'mTitleBar'", TitleBar.class);
    }

    @Override
    public void unbind() {
        DeviceDetailActivity target = this.target;
        if (target == null) {
            // A second unbind call fails here instead of silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so the binding also drops its own reference to the activity.
        this.target = null;

        target.mTxtNote = null;
        target.mTxtName = null;
        target.mTxtBrand = null;
        target.mTxtIp = null;
        target.mTxtMac = null;
        target.mTxtFirstDetectTime = null;
        target.mTxtLastDetectTime = null;
        target.mBtnFamiliar = null;
        target.mBtnUnfamiliar = null;
        target.mTxtStateTitle = null;
        target.mNoteContainer = null;
        target.mTitleBar = null;
    }
}
