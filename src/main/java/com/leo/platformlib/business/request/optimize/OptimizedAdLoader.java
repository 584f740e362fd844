/*
 * Base for ad engines chosen by how far their share of a group's requests falls below a target
 * share. Each loader keeps two counters in SPHelper under RequestKeys keys: its own request count
 * and the group total. recordRequest increments both, and updatePriority reads them back to
 * compute a priority. ProportionComparator then sorts loaders by that priority, highest first. The
 * constructor computes an initial priority, so later requests change it only after another
 * updatePriority call.
 */
package com.leo.platformlib.business.request.optimize;

import com.leo.platformlib.preference.SPHelper;

/**
 * <p>使用比例策略优化的广告加载，{@link #recordRequest()}记录广告请求次数，
 * {@link #updatePriority()}计算出该引擎的请求偏离比例的被加载优先级，该优先级越大则是最优解</p>
 */
public abstract class OptimizedAdLoader {
    // 该引擎在Group内的期望的请求比例
    private double proportion;
    // 广告组请求广告总数
    private int requestSum;
    // 该引擎请求广告总数
    private int engineRequestTime;
    // 该引擎当前计算优先级
    private double priority;
    /**
     * When false, recordRequest returns without touching either counter.
     */
    private boolean recordEnabled = true;

    // 引擎所属广告组
    private String adGroup;

    /**
     * 记录请求该引擎比例的KEY
     */
    private String timesKey;

    /**
     * 记录请求该广告组比例的KEY
     */
    private String sumKey;

    /**
     * 广告源
     */
    private String adSource;

    /**
     * 构造器
     *
     * @param adGroup 广告组
     * @param source 广告源
     * @param proportion 广告源的期望比例
     */
    public OptimizedAdLoader(String adGroup, String source, double proportion) {
        this.adSource = source;
        this.adGroup = adGroup;
        this.proportion = proportion;

        // These are the same keys that AdSourceManager.clearRecords deletes, so clearing a group
        // resets both counters.
        timesKey = RequestKeys.requestTimesKey(adGroup, adSource);
        sumKey = RequestKeys.groupSumKey(adGroup);
        // initial priority
        updatePriority();
    }

    /**
     * 获取广告加载引擎的请求次数
     */
    private int loadRequestTimes() {
        return SPHelper.getInt(timesKey, 0);
    }

    public void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
    }

    /**
     * 记录该引擎该小组的请求信息
     *
     */
    protected void recordRequest() {
        if (!recordEnabled) {
            return;
        }
        // Each call adds one to this engine's count and one to the group total.
        int engineTime = loadRequestTimes() + 1;
        int groupSum = loadRequestSum() + 1;

        SPHelper.save(timesKey, engineTime);
        SPHelper.save(sumKey, groupSum);
    }

    /**
     * 获取广告组的请求数
     */
    private int loadRequestSum() {
        return SPHelper.getInt(sumKey, 0);
    }

    /**
     * 需要结合请求总数计算，平均请求时机制
     */
    public void updatePriority() {
        requestSum = loadRequestSum();
        engineRequestTime = loadRequestTimes();
        // Priority is the relative gap below the target. For example, with proportion 0.5, a sum
        // of 10 and this engine at 3, it gives (0.5 - 0.3) / 0.5 = 0.4. At 7 it gives -0.4, and at
        // 0 it reaches the maximum of 1.
        priority = (proportion - engineRequestTime / (double) requestSum) / proportion;
    }

    /**
     * 获取广告加载的广告源
     */
    public String getAdSource() {
        return adSource;
    }

    public double getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "OptimizedAdLoader{" +
                "ad group=" + adGroup +
                ", ad group request sum=" + requestSum +
                ", ad source=" + adSource +
                ", ad engine request time=" + engineRequestTime +
                ", request proportion=" + proportion +
                ", request priority=" + priority +
                '}';
    }

}
