/*
 * Makes one domain choice off the caller's thread and reports it to the listener. Mode 0 applies
 * the picker's area weight: weight 10 takes the area domain without pinging, weight 0 goes
 * straight to the fallback search, and any other weight draws a random number before pickDomain's
 * threshold check. With no area domain, mode 0 also goes to the fallback search. Mode 1 pings
 * every candidate and takes the lowest latency in the picker's shared latencies map.
 */
package com.leo.analytics.cache;

import com.leo.analytics.Tracker;

import java.util.Map;

/**
 * 域名选择
 */
final class DomainPickTask implements Runnable {
    private static final String TAG = "DomainPicker";

    private final int mode;
    private final String[] matric;
    private final DomainListener listener;
    private DomainPicker picker;

    /**
     * Constructor of DomainPickTask
     *
     * @param mode     the specific mode
     * @param domains  the specific domains
     * @param listener the specific DomainListener
     */
    DomainPickTask(DomainPicker picker,int mode, String[] domains, DomainListener listener) {
        this.picker = picker;
        this.mode = mode;
        this.matric = domains;
        this.listener = listener;

    }
    @Override
    public final void run() {
        // Stays empty for an unknown mode, or in mode 1 when the latencies map holds no entry; an
        // empty result leads to onNoDomainFound.
        String key = "";
        // 遍历,比较结果
        if (mode == 0) {
            if (!picker.domain.isEmpty()) {// 根据权重
                if (picker.weight == 10) {// 使用所在地区的域名
                    // key为域名
                    key = picker.domain;
                    Tracker.logDebug(TAG,"权重是 :" + picker.weight + "直接使用该服务器:" + picker.domain);
                } else if (picker.weight == 0) {// 权重为0,直接跳过该服务器
                    Tracker.logDebug(TAG,"权重是 :" + picker.weight + "直接跳过该服务器:" + picker.domain);
                    key = picker.pickFallbackDomain(matric, picker.domain);
                } else {// 某些权重的情况下几率用该通道，其它几率走其余通道
                    // 在 1~8 产生随机数
                    picker.randomNum = (int) ((Math.random() * 8) //  [0,8)
                            + 1);                                 //得出[1,9)
                    Tracker.logDebug(TAG, "客户端产生的随机数为 : " + picker.randomNum);
                    // randomNum was just drawn as 1 to 8, and pickDomain keeps the area host only
                    // when it is below the weight, so weight 5 keeps it on 4 of 8 draws.
                    key = picker.pickDomain(matric);
                }
            } else {// 不存在特定服务器域名的地区,直接走其余通道
                key = picker.pickFallbackDomain(matric, "");
            }
        } else if (mode == 1) {
            Tracker.logDebug(TAG,"来到志强逻辑！");
            for (String matric1 : matric) {
                picker.pingHost(matric1);
            }
            float minValue = Float.MAX_VALUE;
            if (picker.latencies != null) {
                // The map can also hold hosts timed by earlier checks, because entries are only
                // ever added or overwritten.
                for (Object o : picker.latencies.entrySet()) {
                    Map.Entry latency = (Map.Entry) o;
                    Tracker.logDebug(TAG, "key==" + latency.getKey() + " ------value==" + latency.getValue());
                    if ((float) latency.getValue() < minValue) {
                        key = (String) latency.getKey();
                        minValue = (float) latency.getValue();
                    }
                }
            }
        }
        // 所有过程完毕, 已得到最快的域名
        Tracker.logDebug(TAG, "所有过程完毕 , domain is : " + key);
        // 1. 返回domain结果
        if (listener != null) {
            if (!key.equals("")) {
                listener.onDomainPicked(key);
            } else {
                listener.onNoDomainFound();
            }
        }

    }


}
