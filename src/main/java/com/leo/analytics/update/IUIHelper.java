package com.leo.analytics.update;

import com.leo.analytics.update2.UpdateMsgParser;

/**
 * The host app's side of the update engine: UpdateManager reports the results of its checks
 * here, always on the main thread. The app gives its implementation to
 * LeoAgent.initUpdateEngine().
 */
public interface IUIHelper {

    /**
     * A release newer than the running app was found.
     *
     * @param info   the release server's answer (version, v_code, release_type, downloads...)
     * @param manual true when the user asked for the check (LeoAgent.checkUpdate())
     */
    void onNewVersion(UpdateMsgParser info, boolean manual);

    /**
     * A check the user asked for found no newer release.
     *
     * @param failed true when the release server could not be reached or gave no valid answer
     */
    void onNoNewVersion(boolean failed);
}
