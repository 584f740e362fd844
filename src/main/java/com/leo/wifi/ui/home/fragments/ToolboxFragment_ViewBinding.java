/*
 * Attaches a ToolboxFragment's grid and title bar from its content view in the constructor,
 * throwing if either view is missing. unbind clears both fields once and throws on a second call.
 */
package com.leo.wifi.ui.home.fragments;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.leo.wifi.R;
import com.leo.wifi.ui.widget.TitleBar;

public class ToolboxFragment_ViewBinding implements Unbinder {

    private ToolboxFragment target;

    public ToolboxFragment_ViewBinding(ToolboxFragment target, View source) {
        this.target = target;

        target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'mGridView'", GridView.class);
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBar'", TitleBar.class);
    }

    @Override
    public void unbind() {
        ToolboxFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mGridView = null;
        target.mTitleBar = null;
    }
}
