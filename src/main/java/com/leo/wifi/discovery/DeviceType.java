/*
 * Categories a discovered host can fall into; SELF marks the scanning device.
 */
package com.leo.wifi.discovery;

public enum  DeviceType {
    UNKNOW,
    SELF,
    ROUTE,
    WINDOWS,
    ANDROID,
    APPLE
}
