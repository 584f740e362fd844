/*
 * Immutable value for one configured ad slot: its slot name, group name, provider configs and
 * cache flag, as parsed by AdSourceManager.loadCachedConfigs.
 */
package com.leo.platformlib.business.request.optimize;

import java.util.List;

public class AdSourceGroup {
    private String slot;
    private String group;
    private List<com.leo.platformlib.entity.AdSourceConfig> providers;
    private boolean useCache;

    public AdSourceGroup(String slot, String group, List<com.leo.platformlib.entity.AdSourceConfig> providers, boolean useCache) {
        this.slot = slot;
        this.group = group;
        this.providers = providers;
        this.useCache = useCache;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdSourceGroup)) return false;

        AdSourceGroup that = (AdSourceGroup) o;

        if (useCache != that.useCache) return false;
        if (slot != null ? !slot.equals(that.slot) : that.slot != null) return false;
        if (group != null ? !group.equals(that.group) : that.group != null) return false;
        return providers != null ? providers.equals(that.providers) : that.providers == null;

    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, so equal groups hash alike.
        int result = slot != null ? slot.hashCode() : 0;
        result = 31 * result + (group != null ? group.hashCode() : 0);
        result = 31 * result + (providers != null ? providers.hashCode() : 0);
        result = 31 * result + (useCache ? 1 : 0);
        return result;
    }
}
