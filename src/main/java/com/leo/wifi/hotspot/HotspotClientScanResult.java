package com.leo.wifi.hotspot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device connected to this device's hotspot, as read from the ARP table.
 */
public class HotspotClientScanResult implements Parcelable {
    public String ip;
    public String mac;
    public String device;
    public boolean reachable;

    public HotspotClientScanResult(String ip, String mac, String device, boolean reachable) {
        this.ip = ip;
        this.mac = mac;
        this.device = device;
        this.reachable = reachable;
    }

    protected HotspotClientScanResult(Parcel in) {
        ip = in.readString();
        mac = in.readString();
        device = in.readString();
        reachable = in.readInt() != 0;
    }

    public static final Creator<HotspotClientScanResult> CREATOR = new Creator<HotspotClientScanResult>() {
        @Override
        public HotspotClientScanResult createFromParcel(Parcel in) {
            return new HotspotClientScanResult(in);
        }

        @Override
        public HotspotClientScanResult[] newArray(int size) {
            return new HotspotClientScanResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(mac);
        dest.writeString(device);
        dest.writeInt(reachable ? 1 : 0);
    }

    @Override
    public String toString() {
        return "HotspotClient{ip=" + ip + ", mac=" + mac + ", device=" + device + ", reachable=" + reachable + "}";
    }
}
