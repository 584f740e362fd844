/*
 * Callback that ProgressBusyView fires once the last stage delay has elapsed.
 */
package com.leo.wifi.ui.signalenhance.view;

public interface BusyListener {

    void onBusyFinished();
}
