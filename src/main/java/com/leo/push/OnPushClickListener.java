package com.leo.push;

/**
 * Interface for PushView's click event
 * 
 */
public interface OnPushClickListener {

	public void onPushClick(final PushView fb);

	/**
	 * Called when the page reaches 100% progress, and only while a listener is set.
	 */
	public void onPageLoaded();
	
	public void onCancelClick(final PushView fb);
}
