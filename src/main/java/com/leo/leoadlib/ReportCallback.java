package com.leo.leoadlib;

import com.leo.leoadlib.net.ResponseListener;
import com.leo.leoadlib.util.Logger;

/** Result of a tracking GET sent by MaxSdk.report: only logged. */
class ReportCallback implements ResponseListener {
    final MaxSdk sdk;

    ReportCallback(MaxSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onSuccess(String body) {
        Logger.d("MaxSdk", "report sent");
    }

    @Override
    public void onFailure(int code) {
        Logger.e("MaxSdk", "report failed, code=" + code);
    }
}
