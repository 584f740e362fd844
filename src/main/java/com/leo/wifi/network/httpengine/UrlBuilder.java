/*
 * Joins a host and a URI with a single slash between them and appends any stored query parameters
 * as a UTF-8 form-encoded query string. A static helper also builds the token value that requests
 * send as a header.
 */
package com.leo.wifi.network.httpengine;

import android.text.TextUtils;

import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.jni.JniHelper;
import com.leo.wifi.utils.CommonUtils;
import com.leo.wifi.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * This builder helps to generate a unified request url. The return format will be as below:
 * http://[HOST][/*][URI][?querystringkey1=querystringavalue1][&querystringkey2=querystringavalue2]...
 *
 */
public class UrlBuilder {
    private String host;
    private String uri;
    /**
     * Entries here become the query string. HashMap keeps no order, so the pairs may appear in any
     * order.
     */
    private HashMap<String, String> queryParams = new HashMap<String, String>();

    public UrlBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public UrlBuilder setUri(String uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Returns the same instance unchanged. buildUrl does all the work and can be called
     * repeatedly.
     */
    public UrlBuilder build() {
        return this;
    }

    public String buildUrl() throws UrlBuildException {
        // An empty host or a null uri throws. An empty but non-null uri yields the host alone.
        if (TextUtils.isEmpty(host)
                || this.uri == null) {
            String exceptionMsg = "host or request uri is empty";
            DebugLog.error(LOG_TAG, exceptionMsg);
            throw new UrlBuildException(exceptionMsg);
        }

        String url = null;
        if (TextUtils.isEmpty(uri)) {
            url = host;
        } else {
            if (host.endsWith("/") && uri.startsWith("/")) {
                url = host + uri.substring(1);
            } else if (!host.endsWith("/") && !uri.startsWith("/")) {
                url = host + "/" + uri;
            } else {
                url = host + uri;
            }
        }
        /**
         * QueryString
         */
        List<NameValuePair> params = new LinkedList<NameValuePair>();

        for (Iterator<Map.Entry<String, String>> it = queryParams.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

        }

        if (params.size() > 0) {
            String str = URLEncodedUtils.format(params, "UTF-8");
            // If the host or URI already holds a query, the new pairs are joined with & instead of
            // a second ?.
            if (url.indexOf("?") < 0) {
                url += "?" + str;
            } else {
                url += "&" + str;
            }
        }
        DebugLog.debug(LOG_TAG, "getUrl(): " + url);
        return url;

    }

    /**
     * Builds the request token as guid:ts:hex(md5(guid + ts + private key)).
     */
    public static String generateToken() {
        // ts is in milliseconds and is used both as a visible token field and as hash input, so
        // each call gives a different token.
        long ts = System.currentTimeMillis();
        DebugLog.debug(LOG_TAG, "ts = " + ts);

        String guid = DeviceInfo.getInstance().getUuid();
        DebugLog.debug(LOG_TAG, "guid = " + guid);

        JniHelper h = new JniHelper();
        // JniHelper.getToken receives the guid and ts. Its result feeds the hash but is not placed
        // in the token itself.
        String privatekey = h.getToken(guid, Long.toString(ts));

        String sgtString = guid + ts + privatekey;

        String sgtHexString = CommonUtils.md5(sgtString);
        DebugLog.debug(LOG_TAG, "hex(md5(guid+ts+privatekey)) = " + sgtHexString);


        String token = guid + ":" + ts + ":" + sgtHexString;
        DebugLog.debug(LOG_TAG, "token = " + token);
        return token;

    }

    static final String LOG_TAG = "UrlBuilder";

    public static class UrlBuildException extends Exception {
        public UrlBuildException() {
            super();
        }

        public UrlBuildException(String msg) {
            super(msg);
        }
    }
}
