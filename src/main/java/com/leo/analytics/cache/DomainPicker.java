/*
 * Chooses which collector host to send data to, using ping round-trip times. The constructor fixes
 * the device's area domain from its country code, reads an alert threshold and a latency gap from
 * one configured string, and reads the area weight from another. pickDomain keeps the area domain
 * while its latency stays under the threshold and the weight draw allows it. Otherwise
 * pickFallbackDomain pings the other candidates and prefers the main host unless another host is
 * faster by at least the gap. pingHost fills the latencies map that both of them read.
 */
package com.leo.analytics.cache;

import com.leo.analytics.LeoAgent;
import com.leo.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Usage:
 * 1.注册 domain 列表
 * 2.对每个domain进行时间测试
 *
 * SDK 发送数据的域名选择。
 */
public final class DomainPicker {
    private static final String TAG = "DomainPicker";

    /**
     * Area host for the device's country, or an empty string when the country has no dedicated
     * host; DomainPickTask then goes straight to the fallback search.
     */
    String domain;
    private Tracker sdkContext;

    //地区
    private String countryIso;
    // 权重对应的随机数
    int randomNum;
    // 服务器返回的权重值
    int weight;
    private int latencyGap;// 服务器返回的cloud配置里面上报域名和配置的时间差

    private int alertThreshold;// 服务器返回的cloud配置里面警戒线

    // 每个地区对应的平均时延
    Map latencies;

    //特定country 超警戒线次数统计
    private int consecutiveOverAlert;//连续两天超警戒线了上报

    public DomainPicker(Tracker sdkContext) {
        this.sdkContext = sdkContext;
        latencies = new HashMap();
        // 1.获取国家地区的编号， 例如d为境外,cn为中国
        this.countryIso = Tracker.getCountryCode(sdkContext.getContext());
        Tracker.logDebug(TAG, "mCountryISO is : " + countryIso);
        // 2.解析警戒线和时差
        String[] logUploadUrl = sdkContext.getConfiguration().getDiaodu().split("-");
        alertThreshold  = Integer.parseInt(logUploadUrl[0]);
        latencyGap  = Integer.parseInt(logUploadUrl[1]);
        // Only cn, gb and us map to dedicated hosts; every other code leaves domain empty, which
        // loadWeight then skips.
        if (countryIso != "d") {
            if (countryIso.equals("cn")) {
                domain = "cn.collector.example";
            } else if (countryIso.equals("gb")) {
                domain = "gb.collector.example";
            } else if (countryIso.equals("us")) {
                domain = "us.collector.example";
            } else {
                domain = "";
            }
        } else {
            domain = "";//新加坡,不存在特定地区的域名
        }
        Tracker.logDebug(TAG, "所在地区对应的服务器域名 : " + domain);
        // 每个地区的权重
        this.loadWeight(sdkContext);
        // 连续超警戒线的次数
        consecutiveOverAlert = sdkContext.getConfiguration().getOverfitMsTwoday();
    }

    /**
     * 读取cloud的权重,从config中拿出域名对应的权重值
     */
    private void loadWeight(Tracker sdkContext) {
        // Weight config is comma-separated country_weight pairs, so "cn_3,gb_7" with country gb
        // sets weight 7. No match leaves weight at 0, and a later matching pair overwrites an
        // earlier one.
        if (!domain.isEmpty()) {
            // 所在地区存在对应服务器,读取权重
            String[] cloudtemp = sdkContext.getConfiguration().getDiaoduQuanzhong().split(",");
            for (int i = 0; i < cloudtemp.length; i++) {
                String[] weight = cloudtemp[i].split("_");// cn_3  gb_7
                if (countryIso.equals(weight[0])) {//所在id和服务器中的id一致,就拿出对应的权重值
                    this.weight = Integer.parseInt(weight[1]);
                    Tracker.logDebug(TAG, "权重是 :" + this.weight);

                }

            }
        } else {
            // 所在地区无对应服务器域名，则不用权重计算
            Tracker.logDebug(TAG, "所在地区无对应服务器域名，不用权重");
        }

    }

    /**
     * 检查所在地区的domain（左边分支）
     *
     * @param matrix domains
     * @return the domain used in this moment
     */
    protected final String pickDomain(String[] matrix) {
        Tracker.logDebug(TAG, "-----------------------开始ping<" + domain + ">--------------------");
        // Only the area domain is pinged, and only if it appears among the candidates; otherwise
        // any latency it has comes from an earlier ping, or there is none.
        for (String matrix1 : matrix) {
            if (matrix1.equals(domain)) {// 只ping自己的服务器
                pingHost(matrix1);
            }
        }
        Tracker.logDebug(TAG, "-----------------------ping完了！----------------------");
        // This local result shadows the field, so this.domain below always means the area host.
        String domain = "";//当前格式化得到的domain
        // 左边分支
        // checkAreaDomain
        Tracker.logDebug(TAG, "checkAreaDomain（左边分支）");
        if (latencies != null) {
            for (Object o : latencies.entrySet()) {
                Map.Entry latency = (Map.Entry) o;
                // Only the area host's entry is judged. With threshold 300, a latency of 120.5
                // passes and resets the stored over-alert count to 0, while 300 or more goes to
                // the fallback search.
                if (this.domain.equals(latency.getKey())) {
                    // domain 为cloud设置的服务器地址
                    Tracker.logDebug(TAG, "checkAreaDomain , 警戒线数值 : " + alertThreshold + "--特定服务器数值 :" + latency.getValue());
                    // 当前通道还在警戒线内
                    if (alertThreshold > (float) latency.getValue()) {
                        Tracker.logDebug(TAG, "checkAreaDomain,在警戒线内！");
                        sdkContext.getConfiguration().setOverfitMsTwoday(0);
                        // 权重等于10，直接使用该服务器
                        if (weight == 10) {
                            domain = (String) latency.getKey();
                            Tracker.logDebug(TAG, "权重符合！");
                        } else {// 某些权重的情况下几率用该通道，其它几率走其余通道
                            // randomNum is 1 to 8 as drawn by DomainPickTask, so weight 3 keeps
                            // the area host on draws 1 and 2 only.
                            if (randomNum < weight) {
                                domain = (String) latency.getKey();
                                Tracker.logDebug(TAG, "权重符合！");
                            } else
                            {
                                Tracker.logDebug(TAG, "权重不符合！，走右边分支");
                                domain = pickFallbackDomain(matrix, this.domain);
                            }
                        }
                    } else // 特定服务器超过警戒线时走其余通道
                    {
                        Tracker.logDebug(TAG, "checkAreaDomain,超过警戒线了！，走右边分支");
                        domain = pickFallbackDomain(matrix, this.domain);

                        // 超过警戒线就增加计数
                        consecutiveOverAlert += 1;
                        // Each over-threshold result raises the count and saves it in
                        // configuration; once the count exceeds 1, an event is reported.
                        sdkContext.getConfiguration().setOverfitMsTwoday(consecutiveOverAlert);
                        // 上报连续超出警戒线的情况
                        if (consecutiveOverAlert > 1) {
                            Tracker.logDebug(TAG, "checkAreaDomain,连续两天超过警戒线了！，上报！！");
                            LeoAgent.addEvent("diaodu_overalert", "overalert");
                        }

                    }
                }
            }
            // Reached when the area host has no recorded latency, so none of the branches above
            // chose anything.
            if (domain.isEmpty()) {
                // 未选出域名时走右边分支
                domain = pickFallbackDomain(matrix, this.domain);
            }
        }
        Tracker.logDebug(TAG, "checkAreaDomain finish , mDomain is : " + domain);
        return domain;
    }

    /**
     * 选择新加坡地区的domain
     *
     * @param matrix      domains
     * @param NoUseServer 最近一次使用的服务器，此时避开这台服务器
     * @return the domain used
     */
    protected final String pickFallbackDomain(String[] matrix, String NoUseServer) {
        Tracker.logDebug(TAG, "-----------------------开始ping各个服务器--------------------");
        // Every candidate except the excluded one is pinged; pickDomain and DomainPickTask pass
        // the area host, or an empty string to exclude nothing.
        for (String matrix1 : matrix) {
            if (!matrix1.equals(NoUseServer)) {
                Tracker.logDebug(TAG, "host:" + matrix1 + "__NoUseServer:" + NoUseServer);
                pingHost(matrix1);
            }
        }
        Tracker.logDebug(TAG, "-----------------------ping完了！----------------------");
        // 右边分支
        // checkSinGaDomain
        Tracker.logDebug(TAG, "checkSinGaDomain（右边分支）");
        if (latencies != null) {
            String domain = "";//当前格式化得到的domain
            String domainSinga = "";//新加坡专有的域名
            // 遍历结果中到每个地区到均值，取出最小值中的key
            float minValue = Float.MAX_VALUE;
            float singaLanTime = 0f;
            for (Object o : latencies.entrySet()) {
                Map.Entry latency = (Map.Entry) o;
                // The excluded host is skipped even if an earlier ping left it in the map; an
                // empty exclusion skips nothing.
                boolean b =  (!NoUseServer.isEmpty() && NoUseServer.equals(latency.getKey()));
                if (b) continue;
                // 保存新加坡的时延
                if (((String) latency.getKey()).equals("main.collector.example")) {
                    singaLanTime = (float) latency.getValue();
                }
                // 不同域名比较
                if ((float) latency.getValue() < minValue) {
                    domain = (String) latency.getKey();
                    minValue = (float) latency.getValue();
                }
            }
            Tracker.logDebug(TAG, "checkSinGaDomain , 最快的服务器是: " + domain);
            // 如果最快的服务器的域名不是新加坡
            if (!domain.equals("main.collector.example")) {
                Tracker.logDebug(TAG, "checkSinGaDomain , 不是新加坡最快");
                // Example: main host at 120 ms and fastest at 80 ms gives a difference of 40. With
                // gap 50 the main host wins; with gap 30 the fastest host stays, and an event
                // records the area host, the difference and the chosen host.
                float difference = singaLanTime - minValue;
                if (difference < latencyGap) {
                    domain = "main.collector.example";// 选择主服务器
                    Tracker.logDebug(TAG, "checkSinGaDomain , 差值不大，选择新加坡服务器");
                } else {
                    Tracker.logDebug(TAG, "checkSinGaDomain , 差值大，选择速度最快服务器，并且上报");
                    LeoAgent.addEvent("diaodu_select", this.domain + "_" + difference + "_" + domain);
                }
            }
            domainSinga = domain;
            return domainSinga;
        }
        return "";
    }

    /**
     * Runs the system ping binary with three echoes and blocks until it exits, so every caller
     * waits for each ping in turn.
     */
    protected final void pingHost(String matrix) {
        Process process = null;
        try {
            // 开始时间
            long st = System.currentTimeMillis();
            // The process is not waited on with a timeout, so an unresponsive host holds the
            // calling thread until ping itself gives up.
            process = Runtime.getRuntime().exec("/system/bin/ping -c 3 " + matrix);
            int status = process.waitFor();
            long et = System.currentTimeMillis();
            Tracker.logDebug(TAG, "host=[" + matrix + "] status = " + status + "; "
                    + "time cost = " + (et - st) + "ms");
            BufferedReader buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = new String();
            String result = "";
            // 只保留最后一行(统计行)
            while ((str = buf.readLine()) != null) {
                result = str;
            }
            Tracker.logDebug(TAG, matrix + " -> " + result);
            // A non-zero exit, such as from an unreachable host, stores nothing, so that host
            // keeps any older value or stays absent.
            if (status == 0) {
                try {
                    // The last line of standard ping output reads like "rtt min/avg/max/mdev =
                    // 10.1/12.3/15.0/1.2 ms"; splitting on '=' and then '/' at index 1 yields the
                    // average, 12.3.
                    Float ff = Float.valueOf(result.split("=")[1].split("/")[1]);
                    Tracker.logDebug(TAG, "[avg] ==" + ff);
                    latencies.put(matrix, ff);
                } catch (Exception e) {
                    // If that line cannot be parsed, the wall time of the whole run divided by
                    // three is stored instead, so 2400 ms gives 800.
                    Float ff = (et - st) / 3f;
                    latencies.put(matrix, ff);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param matric   候选域名
     * @param listener 回调上去选择的域名
     * @param mode     模式 - 0 按地区权重选择, 1 直接选最快
     */
    public final void startCheck(final String[] matric, final DomainListener listener, final int mode) {
        // Each call starts a new thread, and concurrent calls all write into the same latencies
        // map and randomNum field.
        Tracker.logDebug(TAG, "开始检测咯！");
        new Thread(new DomainPickTask(this, mode, matric, listener)).start();

    }

}
