/*
 * Public string arrays holding legacy network type names, radio technology names and the API host
 * names used for domain selection.
 */
package com.leo.analytics.util;

public final class NetworkConstants {

    public static final String[] legacyNetworkTypes = { "CDMA", "EDGE", "GPRS" };

    public static final String[] radioTechnologies = { "EVDO_0", "EVDO_A", "HSDPA", "HSPA", "HSUPA",
            "HSPA+", "UMTS", "TD-SCDMA", "CDMA2000", "CDMA - EvDo rev. A" };

    /**
     * The last entry matches the default that SdkPreferences.getChosenDomain returns.
     */
    public static final String[] apiDomains = { "api1.stats-service-cn.example",
            "api1.stats-service.example", "api3.stats-service.example",
            "api.stats-service.example" };
}
