/*
 * Base for dialog fragments whose layout id comes from the "resId" argument. The view is inflated
 * once and initViews runs once on it. Later onCreateView calls detach that same view from its old
 * parent and return it.
 */
package com.leo.wifi.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseDialogFragment extends DialogFragment {
	
	private View contentView;
	private int layoutResId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutResId = getArguments() != null ? getArguments().getInt("resId") : 0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A missing argument leaves layoutResId at 0, which fails here.
		if (layoutResId == 0) {
			throw new IllegalStateException(" must set the layout resource before use");
		}
		
		if (contentView == null) {
			contentView = inflater.inflate(layoutResId, null);
			initViews(contentView);
		} else {
			// A view can have only one parent, so the cached view is removed from its old
			// container before it is returned again.
			ViewGroup viewGroup = (ViewGroup)contentView.getParent();  
			if (viewGroup != null) {
				viewGroup.removeView(contentView);
			}
		}
		
		return contentView;
	}
	
	/**
	 * Called once the content view has been inflated.
	 * 
	 * @param view the inflated content view
	 */
	protected abstract void initViews(View view);
}
