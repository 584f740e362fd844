package com.leo.platformlib.config;

public class Constants {
    /** AdMob app id the SDK was initialised with ("" before). */
    public static String admobAppId = "";
    /** Yeahmobi key the SDK was initialised with ("" before). */
    public static String yeahmobiAppKey = "";
    /** OpenRTB device type: 4 = phone. */
    public static final int DEVICE_TYPE = 4;

    /**
     * The ad networks. sourceName is the name in the source config and the engine key
     * (EngineFactory); sourceKey is the key of the network's SDK key in AdConfig.getSdkKeyMap().
     */
    public enum AdNetworkType {
        FACEBOOK("facebook"),
        MAX("max"),
        YEAHMOBI("yeahmobi"),
        PUBNATIVE("pubnative"),
        ADMOB("admob"),
        INMOBI("inmobi"),
        FLURRY("flurry"),
        MOPUB("mopub"),
        APPNEXT("appnext"),
        MOBPOWER("mobpower"),
        UNKNOWN("unknown");

        public final String sourceName;
        public final String sourceKey;

        AdNetworkType(String name) {
            this.sourceName = name;
            this.sourceKey = name;
        }

        /** UNKNOWN for a name no network has (case-sensitive, as EngineFactory). */
        public static AdNetworkType fromName(String name) {
            for (AdNetworkType type : values()) {
                if (type != UNKNOWN && type.sourceName.equals(name)) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public static AdNetworkType fromString(String name) {
            return fromName(name);
        }
    }
}
