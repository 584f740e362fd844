package com.leo.wifi.monitor;

import android.content.Intent;

public interface Monitor {

    void start();

    int handleStartCommand(Intent intent, int flags, int startId);

    void handleTaskRemoved(Intent rootIntent);

    void stop();

}
