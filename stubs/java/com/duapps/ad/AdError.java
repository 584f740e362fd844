/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad;

public class AdError {
    public static final AdError UNKNOWN_ERROR = new AdError(2001, "unknown error");
    public static final AdError NO_FILL_ERROR = new AdError(1001, "no fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
