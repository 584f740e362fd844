/*
 * Observer of per-source progress within one load: a source skipped, started or failed.
 */
package com.leo.platformlib.business.request.engine;

public interface LeoAdProcessListener {

    void onLeoAdLoadSkip(String slot, String adSource);

    void onLeoAdLoadProcessStart(String adSource);

    void onLeoAdLoadProcessFailed(String adSource, String error);

}
