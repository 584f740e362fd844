/*
 * Reads an update message from a JSONObject into fields, using FileUtil helpers that fall back to
 * 0 or an empty string for missing keys. The optional "download" array becomes a list of
 * two-element {mt, url} string arrays. A JSONException stops parsing and resets releaseType to 0,
 * while the fields read before it keep their values. frequency and remindTimes are public and
 * writable; the rest are exposed through getters, and remindInterval only appears in toString.
 */
package com.leo.analytics.update2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.leo.analytics.Tracker;
import com.leo.analytics.util.FileUtil;

/**
 * 更新信息的Parser
 *
 */
public final class UpdateMsgParser implements Serializable {

    private String contentUrl;


    private int remindInterval;


    private int versionCode;


    private int releaseType;


    private List items = null;


    private String version;


    private int size;


    public int frequency = 0;


    public int remindTimes = 0;


    /**
     * This constructor leaves items null, unlike the JSON constructor.
     */
    private UpdateMsgParser() {
    }

    public UpdateMsgParser(JSONObject object) {
        try {
            // The list is created before anything that can throw, so after a JSONException items
            // is empty or partly filled, never null.
            items = new ArrayList();
            // 获取发布类型
            releaseType = FileUtil.getIntOrDefault(object, "release_type", 0);
            Tracker.logDebug("UpdateMsgParser", "mReleaseType=" + releaseType);
            remindInterval = FileUtil.getIntOrDefault(object, "remind_interval", 0);
            version = FileUtil.getStringOrDefault(object, "version", "");
            contentUrl = FileUtil.getStringOrDefault(object, "content_url", "");
            size = FileUtil.getIntOrDefault(object, "size", 0);
            frequency = FileUtil.getIntOrDefault(object, "frequency", 0);
            remindTimes = FileUtil.getIntOrDefault(object, "remind_times", 0);
            versionCode = FileUtil.getIntOrDefault(object, "v_code", 0);
            // isNull is true both for a missing key and for an explicit JSON null, so either skips
            // the list. getJSONArray throws JSONException if the value is not an array.
            if (!object.isNull("download")) {
                JSONArray itemObject = object.getJSONArray("download");
                for (int index = 0; index < itemObject.length(); index++) {
                    JSONObject tmp = (JSONObject) itemObject.get(index);
                    // A missing mt or url becomes an empty string rather than failing the entry.
                    String mt = FileUtil.getStringOrDefault(tmp, "mt", "");
                    String url = FileUtil.getStringOrDefault(tmp, "url", "");
                    Tracker.logDebug("UpdateMsgParser", "mt=" + mt + "; url=" + url);
                    // For example, {"mt":"a","url":"u"} becomes the array {"a","u"}, matching the
                    // {mt, url} shape documented on getDownloads.
                    String[] t = {
                            mt, url
                    };
                    items.add(t);
                }
            }
        } catch (JSONException e) {
            Tracker.logError("UpdateMsgParser", "UpdateMsgParser got bad data");
            // Zeroing the release type marks a message whose parsing failed, even though the other
            // fields keep what was read before the failure.
            releaseType = 0;
        }
    }


    /**
     * 获取当前升级信息中的发布类型
     *
     * @return 返回发布类型
     */
    public final int getReleaseType() {
        return releaseType;
    }


    public final String getVersion() {
        return version;
    }


    public final int getVersionCode() {
        return versionCode;
    }


    public final String getContentUrl() {
        return contentUrl;
    }


    public final int getSize() {
        return size;
    }

    /**
     * 下载地址列表，每个元素都是形如
     * {mt, url}
     * 的字符串数组
     *
     * @return 返回下载地址列表
     */
    public final List getDownloads() {
        return items;
    }


    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\nrelease type = " + releaseType);
        builder.append("\nremind_interval = " + remindInterval);
        builder.append("\nnew version = " + version);
        builder.append("\ncontent URL = " + contentUrl);
        builder.append("\nfile size = " + size);
        // The cast holds because the JSON constructor only adds String[] entries; tmp[0] is mt and
        // tmp[1] is url.
        for (String[] tmp : (List<String[]>) items) {
            builder.append("\nmarket = " + tmp[0] + "      url=" + tmp[1]);
        }
        return builder.toString();
    }

}
