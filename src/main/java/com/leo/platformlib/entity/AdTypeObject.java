package com.leo.platformlib.entity;

/**
 * What kind of ad a load asks for: the request type of the bid (1 banner, 2 interstitial, 5
 * native) and the wanted size in dp (0 = not set).
 */
public abstract class AdTypeObject {
    private final int requestAdType;
    protected int widthSize;
    protected int heightSize;

    protected AdTypeObject(int requestAdType) {
        this.requestAdType = requestAdType;
    }

    public int getRequestAdType(AdTypeObject type) {
        return type == null ? requestAdType : type.requestAdType;
    }

    public int getWidthSize() {
        return widthSize;
    }

    public int getHeightSize() {
        return heightSize;
    }
}
