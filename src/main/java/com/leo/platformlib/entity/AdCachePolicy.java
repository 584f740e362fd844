package com.leo.platformlib.entity;

import com.leo.platformlib.business.request.optimize.AdSourceGroup;

import java.util.List;

/**
 * How long a cached ad stays good: minutes since it was loaded and number of impressions; the
 * slots whose sources fill the cache and the hours of day caching runs.
 */
public class AdCachePolicy {
    private List<AdSourceGroup> cacheSources;
    private int startHour = 18;
    private int endHour = 24;
    private int validTimeMinutes = 60;
    private int validImplTimes = 3;

    public void setCacheSources(List<AdSourceGroup> cacheSources) {
        this.cacheSources = cacheSources;
    }

    public List<AdSourceGroup> getCacheSources() {
        return cacheSources;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setValidTimeMinutes(int minutes) {
        this.validTimeMinutes = minutes;
    }

    public void setValidImplTimes(int times) {
        this.validImplTimes = times;
    }

    public int getCacheValidMinutes() {
        return validTimeMinutes;
    }

    public int getCacheValidImplTimes() {
        return validImplTimes;
    }

    public int getValidMinutes() {
        return validTimeMinutes;
    }

    public int getValidFillTimes() {
        return validImplTimes;
    }

    @Override
    public String toString() {
        return "AdCachePolicy{sources=" + (cacheSources == null ? 0 : cacheSources.size())
                + ", hours=" + startHour + "-" + endHour
                + ", validMinutes=" + validTimeMinutes + ", validImpressions=" + validImplTimes + '}';
    }
}
