package com.leo.analytics.cache;

/**
 * Callbacks fired by the network receiver or the upload alarm.
 *
 */
public abstract interface TriggerListener {

    
    /**
     * Called when wifi becomes the active network.
     */
	public abstract void onWifiConnected();
	
	
	/**
	 * the alarm scheduled will stimulate this callback.
	 */
    public abstract void onUploadAction();
	
}
