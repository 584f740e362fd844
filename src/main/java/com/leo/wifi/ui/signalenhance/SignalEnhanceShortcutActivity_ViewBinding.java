/*
 * ButterKnife view binding for the shortcut activity. The constructor looks up bg_busy and bg_done
 * in the given view and assigns them to the activity's fields. unbind clears them again and throws
 * if called a second time.
 */
package com.leo.wifi.ui.signalenhance;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.leo.wifi.R;

public class SignalEnhanceShortcutActivity_ViewBinding implements Unbinder {
    private SignalEnhanceShortcutActivity target;

    public SignalEnhanceShortcutActivity_ViewBinding(SignalEnhanceShortcutActivity target, View view)   {
        this.target = target;
        target.mBGBusy = Utils.findRequiredViewAsType(view, R.id.bg_busy, "field 'mBGBusy'", ImageView.class);
        target.mBGDone = Utils.findRequiredViewAsType(view, R.id.bg_done, "field 'mBGDone'", ImageView.class);
    }

    @Override
    public void unbind() {
        SignalEnhanceShortcutActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind fail the check above.
        this.target = null;

        target.mBGBusy = null;
        target.mBGDone = null;
    }

}
