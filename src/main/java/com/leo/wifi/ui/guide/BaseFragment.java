package com.leo.wifi.ui.guide;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tab fragment whose layout id comes from the "resId" argument. The layout is inflated once;
 * initUI and then updateUI run on that first inflation, and updateUI again each time the tab is
 * shown again.
 */
public abstract class BaseFragment extends Fragment {

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            int resId = getArguments() != null ? getArguments().getInt("resId") : 0;
            contentView = inflater.inflate(resId, container, false);
            initUI(contentView);
            updateUI();
        } else if (contentView.getParent() != null) {
            // A retained fragment keeps its view; it is detached from the old container first.
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && contentView != null) {
            updateUI();
        }
    }

    protected abstract void initUI(View root);

    protected abstract void updateUI();
}
