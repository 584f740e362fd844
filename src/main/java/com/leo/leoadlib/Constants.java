package com.leo.leoadlib;

public class Constants {
    /** OpenRTB device type: 4 = phone. */
    public static final int DEVICE_TYPE = 4;
    /** OpenRTB native markup version of the native requests. */
    public static final String NATIVE_VERSION = "1.1";

    /** Error codes given to AdListener.onAdLoadError: the ResponseListener codes plus these. */
    public static final int ERR_NO_FILL = 204;
    public static final int ERR_PARSE = 5;
}
