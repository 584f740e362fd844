package com.leo.wifi.network.protocol.data;

import com.leo.wifi.network.httpengine.HttpResult;

import java.util.List;

/**
 * Client config (wifi/v1/config/client).
 */
public class ConfigResult extends HttpResult {
    public Data data;

    public static class Data {
        public int showFreeWifiCount;
        public int gatherWifiCountOnce;
        public int singleTipLowThreshold;
        public int singleTipReduceThreshold;
        public int singleRefreshThreshold;
        public int singleTipReduceThresholdInterval;
        public Materials materials;

        @Override
        public String toString() {
            return "Data{showFreeWifiCount=" + showFreeWifiCount + ", gatherWifiCountOnce=" + gatherWifiCountOnce
                    + ", singleTipLowThreshold=" + singleTipLowThreshold + ", singleTipReduceThreshold="
                    + singleTipReduceThreshold + ", singleRefreshThreshold=" + singleRefreshThreshold
                    + ", singleTipReduceThresholdInterval=" + singleTipReduceThresholdInterval
                    + ", materials=" + materials + "}";
        }
    }

    public static class Materials {
        public List<BusinessConfig> pull_to_refresh_loading;
        public List<BusinessConfig> connected_banner_bg;
        public List<BusinessConfig> splash_bg;
        public List<BusinessConfig> pull_to_refresh_finish;

        @Override
        public String toString() {
            return "Materials{pull_to_refresh_loading=" + pull_to_refresh_loading + ", connected_banner_bg="
                    + connected_banner_bg + ", splash_bg=" + splash_bg + ", pull_to_refresh_finish="
                    + pull_to_refresh_finish + "}";
        }
    }

    @Override
    public String toString() {
        return "ConfigResult{code=" + code + ", data=" + data + "}";
    }
}
