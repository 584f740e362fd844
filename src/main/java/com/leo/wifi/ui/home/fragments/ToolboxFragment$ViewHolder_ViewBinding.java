/*
 * Connects a ToolboxFragment.ViewHolder to one inflated grid item. The constructor fills the
 * holder's four view fields from the item view, and unbind clears them again.
 */
package com.leo.wifi.ui.home.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.leo.wifi.R;
import com.leo.wifi.ui.widget.CustomNetworkImageView;
import com.leo.wifi.ui.widget.RoundedImageView;

public class ToolboxFragment$ViewHolder_ViewBinding implements Unbinder {

    private ToolboxFragment.ViewHolder target;

    /**
     * Each lookup throws, naming the field, when the ID is missing or the view has another type. A
     * layout lacking any of these views therefore fails here rather than on first use.
     */
    public ToolboxFragment$ViewHolder_ViewBinding(ToolboxFragment.ViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", CustomNetworkImageView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.mAdIcon = Utils.findRequiredViewAsType(source, R.id.icon_ad, "field 'mAdIcon'", RoundedImageView.class);
    }

    /**
     * Releases the holder's views exactly once. The target is nulled first, so a second call finds
     * it null and throws.
     */
    @Override
    public void unbind() {
        ToolboxFragment.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.title = null;
        target.icon = null;
        target.container = null;
        target.mAdIcon = null;
    }
}
