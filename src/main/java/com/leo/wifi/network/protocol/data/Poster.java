package com.leo.wifi.network.protocol.data;

/**
 * A hotspot's poster image urls.
 */
public class Poster {
    public String normal;
    public String small;

    @Override
    public String toString() {
        return "Poster{normal=" + normal + ", small=" + small + "}";
    }
}
