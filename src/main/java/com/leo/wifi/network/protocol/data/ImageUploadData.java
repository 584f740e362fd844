package com.leo.wifi.network.protocol.data;

/**
 * The hotspot avatar to upload: the local file and the hotspot it belongs to.
 */
public class ImageUploadData {
    private String bssid;
    private String imageName;
    private String path;

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
