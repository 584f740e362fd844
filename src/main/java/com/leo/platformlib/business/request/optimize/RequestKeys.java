package com.leo.platformlib.business.request.optimize;

public class RequestKeys {

    /**
     * 广告引擎请求次数KEY
     *
     * @param adGroup 广告组
     * @param adNetwork 广告源
     */
    public static String requestTimesKey(String adGroup, String adNetwork) {
        // Example: group "g1" and network "fb" give "ad_request_times_g1_fb". The count is per
        // network within a group.
        return "ad_request_times_" + adGroup + "_" + adNetwork;
    }

    /**
     * 同一广告组内所有广告源的请求总次数KEY
     *
     * @param adGroup 广告组
     */
    public static String groupSumKey(String adGroup) {
        // Total request count for one group across all of its networks. It is the denominator of
        // the loader priority.
        return "ad_group_request_sum_" + adGroup;
    }
}
