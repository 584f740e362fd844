package com.leo.platformlib.entity;

public class NativeAdType extends AdTypeObject {
    public NativeAdType() {
        super(5);
    }
}
