/* Stand-in for Facebook Audience Network (com.facebook.ads), partly under the renamed names the code calls; see adstub.AdStub. */
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** getErrorCode */
    public int a() {
        return code;
    }

    /** getErrorMessage */
    public String b() {
        return message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
