/*
 * Connects DeviceDetectActivity's list, default view, check button and title bar fields to views
 * found by id under source, throwing with the field name if any is missing or of another type.
 * unbind clears target first, so a second call throws IllegalStateException, and then nulls those
 * four fields.
 */
package com.leo.wifi.ui.devicedetect;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.leo.wifi.R;
import com.leo.wifi.ui.widget.TitleBar;

public class DeviceDetectActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; the check at the start of unbind relies on this.
     */
    private DeviceDetectActivity target;

    public DeviceDetectActivity_ViewBinding(DeviceDetectActivity target, View source) {
        this.target = target;

        target.mListView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.device_list, "field 'mListView'", ListView.class);
        target.mDefaultView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.default_view, "field 'mDefaultView'", RelativeLayout.class);
        target.mBtnCheck = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.home_default_button, "field 'mBtnCheck'", Button.class);
        target.mTitleBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_title_bar, "field 'mTitleBar'", TitleBar.class);
    }

    @Override
    public void unbind() {
        DeviceDetectActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mListView = null;
        target.mDefaultView = null;
        target.mBtnCheck = null;
        target.mTitleBar = null;
    }
}
