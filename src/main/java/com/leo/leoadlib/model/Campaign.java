package com.leo.leoadlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad won by a bid request: where a click goes and the tracking URLs to call on impression and
 * click. The subclasses carry the ad's content by request type.
 */
public class Campaign {
    protected String clickUrl;
    protected List<String> impTrackers = new ArrayList<>();
    protected List<String> clickTrackers = new ArrayList<>();

    public String getClickUrl() {
        return clickUrl;
    }

    public List<String> getImpTrackers() {
        return impTrackers;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }
}
