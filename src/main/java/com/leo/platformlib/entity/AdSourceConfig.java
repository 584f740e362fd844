package com.leo.platformlib.entity;

/**
 * One ad source of a slot, as the config gives it: network name, the network's placement id
 * ("appkey"), its SDK key ("access"), how long to wait (ms) and its share of the group's requests
 * ("rate"). The consumers read the same values under their own names: source, engineName and
 * adSource are the name, placementId and adPlacementId the appkey, proportion the rate; the parser
 * fills them together (AdSourceUpdater.parseConfig).
 */
public class AdSourceConfig {
    public String name;
    public String appKey;
    public String access;
    public long maxWait;
    public double rate;

    public String source;
    public String engineName;
    public String adSource;
    public String placementId;
    public String adPlacementId;
    public double proportion;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdSourceConfig)) return false;
        AdSourceConfig that = (AdSourceConfig) o;
        return maxWait == that.maxWait
                && Double.compare(rate, that.rate) == 0
                && (name != null ? name.equals(that.name) : that.name == null)
                && (appKey != null ? appKey.equals(that.appKey) : that.appKey == null)
                && (access != null ? access.equals(that.access) : that.access == null);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (appKey != null ? appKey.hashCode() : 0);
        result = 31 * result + (access != null ? access.hashCode() : 0);
        result = 31 * result + (int) (maxWait ^ (maxWait >>> 32));
        long r = Double.doubleToLongBits(rate);
        return 31 * result + (int) (r ^ (r >>> 32));
    }

    @Override
    public String toString() {
        return "AdSourceConfig{" + name + ", appkey=" + appKey + ", maxWait=" + maxWait + ", rate=" + rate + '}';
    }
}
