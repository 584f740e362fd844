package com.leo.platformlib.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parsed ad source config: per slot its sources in config order, its optimizer group and
 * whether it uses the ad cache; the update intervals; the cache policy; and the networks' SDK
 * keys, taken from the sources' "access" values.
 */
public class AdConfig {
    private Map<String, List<AdSourceConfig>> providers = new HashMap<>();
    private final Map<String, String> groups = new HashMap<>();
    private final Map<String, Boolean> useCache = new HashMap<>();
    private final Map<String, String> sdkKeyMap = new HashMap<>();
    private final Map<String, List<String>> sdkKeys = new HashMap<>();
    /** Seconds until the next config update. */
    private long nextInterval = 3600;
    private int spaceInterval;
    private int cacheInterval;
    private long lastUpdateTime;
    private AdCachePolicy cachePolicy;
    private int maxCacheSize = 3;

    public List<AdSourceConfig> getSourceConfigs(String slot) {
        return providers.get(slot);
    }

    public List<AdSourceConfig> getAdSources(String slot) {
        return getSourceConfigs(slot);
    }

    /** The slot's optimizer group. */
    public String getAdType(String slot) {
        String group = groups.get(slot);
        return group == null ? "default" : group;
    }

    public String getAdGroup(String slot) {
        return getAdType(slot);
    }

    public void setGroup(String slot, String group) {
        groups.put(slot, group);
    }

    public void setUseCache(String slot, boolean use) {
        useCache.put(slot, use);
    }

    public boolean isCacheEnabled(String slot) {
        Boolean use = useCache.get(slot);
        return use != null && use;
    }

    public void setProviders(Map<String, List<AdSourceConfig>> providers) {
        this.providers = providers;
        sdkKeyMap.clear();
        sdkKeys.clear();
        for (List<AdSourceConfig> sources : providers.values()) {
            for (AdSourceConfig source : sources) {
                if (TextUtils.isEmpty(source.access) || source.name == null) {
                    continue;
                }
                if (!sdkKeyMap.containsKey(source.name)) {
                    sdkKeyMap.put(source.name, source.access);
                }
                List<String> keys = sdkKeys.get(source.name);
                if (keys == null) {
                    keys = new ArrayList<>();
                    sdkKeys.put(source.name, keys);
                }
                if (!keys.contains(source.access)) {
                    keys.add(source.access);
                }
            }
        }
    }

    public Map<String, String> getSdkKeyMap() {
        return sdkKeyMap;
    }

    public List<String> getSdkKeys(String network) {
        return sdkKeys.get(network);
    }

    public long getNextInterval() {
        return nextInterval;
    }

    public void setNextInterval(long seconds) {
        if (seconds > 0) {
            nextInterval = seconds;
        }
    }

    public void setSpaceInterval(int spaceInterval) {
        this.spaceInterval = spaceInterval;
    }

    public void setCacheInterval(int cacheInterval) {
        this.cacheInterval = cacheInterval;
    }

    public void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }

    public AdCachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public void setCachePolicy(AdCachePolicy policy) {
        cachePolicy = policy;
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }
}
