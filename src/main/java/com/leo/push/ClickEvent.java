/*
 * Holds one push notification click record, with its status and source, in two JSON forms. The
 * compact form from toJson is for local saving and is read back by the JSON constructor.
 * toPostJson adds the app key, Android id and SIM country code for the server. A reference count
 * marks events that an upload is currently holding.
 */
package com.leo.push;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.leo.push.util.DeviceUtils;
import com.leo.push.util.PushLog;

/**
 * push点击事件 ClickEventManager由于管理
 * 
 */
final class ClickEvent {
    /**
     * Kept only so that toPostJson can look up the Android id and SIM country code.
     */
    private Context service;
    /**
     * d:设备版本code; e:应用id; c:pushid; i:category_type(消息分类的类型); g:点击的状态
     * h:消息来源
     */
    private String deviceId, sessionId, pushId, category;
    private int clickStatus;
    private int source;
    /**
     * Number of uploads now holding this event. Each acquire needs a matching release, and a
     * positive count stops a non-flush post from picking the event up again.
     */
    private int refCount = 0;

    /**
     * Reads the app version name and app id at the time the event is built, so they reflect the
     * app when the click happened.
     */
    public ClickEvent(Context s, String pushId, String category,
            int clickStatus, int source) {
        service = s;
        deviceId = DeviceUtils.getAppVersionName(s);
        sessionId = CloudPushHelper.getAppId();
        this.pushId = pushId;
        this.category = category;
        this.clickStatus = clickStatus;
        this.source = source;
    }

    /**
     * Restores a record written by toJson. Any missing key throws JSONException, and loadFromPrefs
     * then skips that entry.
     */
    public ClickEvent(Context s, JSONObject json) throws JSONException {
        service = s;
        deviceId = json.getString("d");
        sessionId = json.getString("e");
        pushId = json.getString("c");
        category = json.getString("i");
        clickStatus = json.getInt("g");
        source = json.getInt("h");
    }

    /**
     * Writes the same six keys the JSON constructor reads, so the two must change together. If a
     * put fails, it logs the error and returns null instead of throwing.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("d", deviceId);
            json.put("e", sessionId);
            json.put("c", pushId);
            json.put("i", category);
            json.put("g", clickStatus);
            json.put("h", source);
        } catch (JSONException e) {
            PushLog.logError(ClickEventManager.TAG, "ClickEvent toString", e);
            json = null;
        }
        return json;
    }

    public final void acquire() {
        refCount++;
    }
    
    public final void release() {
      refCount--;
    }
    
    public final boolean isInUse() {
        return refCount > 0;
    }
    
    public final String getPushId(){
        return pushId;
    }

    /**
     * b:androidId; d:设备版本code; e:应用id; c:pushid;
     * i:category_type(消息分类的类型); g:点击的状态 h:消息来源 f:所属运营商的地域
     */
    public final JSONObject toPostJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("d", deviceId);
            json.put("e", sessionId);
            json.put("c", pushId);
            json.put("i", category);
            // Status and source are sent as strings here, while toJson stores them as ints.
            json.put("g", this.clickStatus + "");
            json.put("h", this.source + "");
            json.put("a", CloudPushHelper.getAppKey());
            json.put("b", DeviceUtils.getAndroidId(service));// androidid用于唯一标识
            json.put("f", DeviceUtils.getSimCountryCode(service));
        } catch (JSONException e) {
            PushLog.logError(ClickEventManager.TAG, "ClickEvent toString", e);
            json = null;
        }
        return json;
    }
}
