/*
 * Holds the four report endpoints of one ad source, for request, fill, impression and click. Each
 * endpoint has a URL, an HTTP method and an optional JSON payload.
 */
package com.leo.platformlib.business.request.report;

import org.json.JSONObject;

public class ReportCallback {
    private String source;
    private ReportEndpoint request;
    private ReportEndpoint fill;
    private ReportEndpoint impression;
    private ReportEndpoint click;

    /**
     * The constant names match the keys under "urls" in the report config JSON that ReportConfig
     * parses.
     */
    public enum ReportType {
        click, fill, req, imp
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public ReportEndpoint getRequest() {
        return request;
    }

    public void setRequest(String url, String method) {
        request = new ReportEndpoint(ReportType.req, url, method);
    }

    public void setFill(String url, String method) {
        fill = new ReportEndpoint(ReportType.fill, url, method);
    }

    public void setImpression(String url, String method) {
        impression = new ReportEndpoint(ReportType.imp, url, method);
    }

    public void setClick(String url, String method) {
        click = new ReportEndpoint(ReportType.click, url, method);
    }

    /**
     * A non-static inner class, so each endpoint is tied to the ReportCallback instance that
     * created it.
     */
    public class ReportEndpoint implements Cloneable {
        public String url;
        public String method;
        public ReportType type;
        public JSONObject payload;

        public ReportEndpoint(ReportType type, String url, String method) {
            this.type = type;
            this.url = url;
            this.method = method;
        }

        /**
         * Needs payload to be set, and encodes the JSON with the platform's default charset.
         */
        public byte[] toBytes() {
            String json = payload.toString();
            return json.getBytes();
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
}
