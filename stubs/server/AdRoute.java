/*
 * The ad servers' part of the stub server (stubs/server/StubServer.java):
 *  - api.ads.example: the MAX bid endpoint POST /req (OpenRTB request from com.leo.leoadlib; the
 *    answer is a bid for the request's first impression, built from stubs/data/ads/max.json and
 *    the request's tagid and ad type; a tagid containing "nofill" gets 204, no bid), the MAX SDK
 *    config POST /sdk/config (stubs/data/ads/maxsdk.json with the posted appid), the creatives
 *    GET /creative/NETWORK/KIND.png (stubs/data/ads/KIND.png: icon, cover, banner, interstitial),
 *    and the tracking and landing GETs (/imp, /click, /landing: 200).
 *  - api.ad.sdkvendor.example: POST /v2/source_req (the report endpoints of each source named in
 *    stubs/data/ads/report.json, for the posted bid request's app bundle) and POST /v2/sdkconfig
 *    (the source config stubs/data/ads/sdkconfig.json; the app posts it AES-encrypted, and the
 *    key is not in the code, so an unreadable body gets 400), POST /v2/report/... (200).
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdRoute implements StubServer.Route {
    static final String ADS = "api.ads.example";
    static final String VENDOR = "api.ad.sdkvendor.example";

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        if (ADS.equals(ex.host)) {
            return ads(ex);
        }
        if (VENDOR.equals(ex.host)) {
            return vendor(ex);
        }
        return false;
    }

    private boolean ads(StubServer.Exchange ex) throws IOException {
        String path = ex.path;
        if (path.startsWith("/creative/")) {
            String kind = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^a-z.]", "");
            File f = new File(StubServer.DATA, "ads/" + kind);
            if (!kind.endsWith(".png") || !f.isFile()) {
                ex.send(404, "text/plain", ("no creative " + kind).getBytes(StandardCharsets.UTF_8));
            } else {
                ex.send(200, "image/png", Files.readAllBytes(f.toPath()));
            }
            return true;
        }
        if (path.equals("/req")) {
            bid(ex);
            return true;
        }
        if (path.equals("/sdk/config")) {
            String appid = str(ex.bodyText(), "appid");
            String cfg = data("maxsdk.json").trim();
            ex.json(cfg.substring(0, cfg.lastIndexOf('}')) + ", \"appid\": \"" + esc(appid) + "\"}");
            return true;
        }
        if (path.startsWith("/imp") || path.startsWith("/click") || path.startsWith("/landing")) {
            ex.send(200, "text/plain", new byte[0]);
            return true;
        }
        return false;
    }

    /** One bid for the request's first impression, or 204 for a tagid asking for no fill. */
    private void bid(StubServer.Exchange ex) throws IOException {
        String req = ex.bodyText();
        String id = str(req, "id");
        String tag = str(req, "tagid");
        int instl = num(req, "instl", 5);
        if (tag == null || tag.isEmpty() || tag.contains("nofill")) {
            ex.send(204, "application/json", new byte[0]);
            return;
        }
        String cfg = data("max.json");
        String base = "http://" + ADS;
        String imp = base + "/imp?tag=" + tag;
        String click = base + "/click?tag=" + tag;
        String landing = str(cfg, "landing") + "?tag=" + tag;
        String bid;
        if (instl == 5) {
            String nat = section(cfg, "native");
            String adm = "{\"native\":{\"assets\":["
                    + "{\"id\":1,\"title\":{\"text\":\"" + esc(String.format(str(nat, "title"), tag)) + "\"}},"
                    + "{\"id\":2,\"img\":{\"url\":\"" + base + "/creative/max/icon.png?tag=" + tag + "\"}},"
                    + "{\"id\":3,\"img\":{\"url\":\"" + base + "/creative/max/cover.png?tag=" + tag + "\"}},"
                    + "{\"id\":4,\"data\":{\"value\":\"" + esc(String.format(str(nat, "description"), tag)) + "\"}},"
                    + "{\"id\":5,\"data\":{\"value\":\"" + esc(str(nat, "cta")) + "\"}}],"
                    + "\"link\":{\"url\":\"" + landing + "\",\"clicktrackers\":[\"" + click + "\"]},"
                    + "\"imptrackers\":[\"" + imp + "\"]}}";
            bid = "{\"impid\":\"1\",\"price\":1.0,\"adm\":\"" + esc(adm) + "\"}";
        } else {
            boolean inter = instl == 2;
            String sec = section(cfg, inter ? "interstitial" : "banner");
            bid = "{\"impid\":\"1\",\"price\":1.0,\"iurl\":\"" + base + "/creative/max/"
                    + (inter ? "interstitial" : "banner") + ".png?tag=" + tag + "\",\"w\":" + num(sec, "w", 0)
                    + ",\"h\":" + num(sec, "h", 0) + ",\"ext\":{\"clickurl\":\"" + landing
                    + "\",\"imptrackers\":[\"" + imp + "\"],\"clicktrackers\":[\"" + click + "\"]"
                    + (inter ? ",\"duration\":" + num(sec, "duration", 0) : "") + "}}";
        }
        ex.json("{\"id\":\"" + esc(id) + "\",\"seatbid\":[{\"bid\":[" + bid + "]}]}");
    }

    private boolean vendor(StubServer.Exchange ex) throws IOException {
        if (ex.path.equals("/v2/sdkconfig")) {
            String body = ex.bodyText().trim();
            if (!body.startsWith("{") || str(body, "appkey") == null) {
                ex.send(400, "text/plain", "payload not readable".getBytes(StandardCharsets.UTF_8));
            } else {
                ex.json(data("sdkconfig.json"));
            }
            return true;
        }
        if (ex.path.equals("/v2/source_req")) {
            String bundle = str(ex.bodyText(), "bundle");
            String cfg = data("report.json");
            String base = str(cfg, "report_base");
            StringBuilder cbs = new StringBuilder();
            Matcher m = Pattern.compile("\"([a-z]+)\"").matcher(section(cfg, "sources", '[', ']'));
            while (m.find()) {
                String src = m.group(1);
                if (cbs.length() > 0) {
                    cbs.append(',');
                }
                cbs.append("{\"source\":\"").append(src).append("\",\"urls\":{");
                if (src.equals("max")) {
                    cbs.append("\"req\":{\"url\":\"").append(str(cfg, "max_request_url")).append("\",\"method\":\"post\"}");
                } else {
                    String[] kinds = {"req", "fill", "imp", "click"};
                    for (int i = 0; i < kinds.length; i++) {
                        cbs.append(i == 0 ? "" : ",").append('"').append(kinds[i]).append("\":{\"url\":\"")
                                .append(base).append('/').append(src).append('/').append(kinds[i])
                                .append("?app=").append(bundle == null ? "" : bundle).append("\",\"method\":\"get\"}");
                    }
                }
                cbs.append("}}");
            }
            ex.json("{\"ok\":true,\"result\":{\"callbacks\":[" + cbs + "]}}");
            return true;
        }
        if (ex.path.startsWith("/v2/report/")) {
            ex.send(200, "text/plain", new byte[0]);
            return true;
        }
        return false;
    }

    static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(StubServer.DATA, "ads/" + name).toPath()), StandardCharsets.UTF_8);
    }

    static String str(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static int num(String json, String key, int def) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return m.find() ? Integer.parseInt(m.group(1)) : def;
    }

    static String section(String json, String key) {
        return section(json, key, '{', '}');
    }

    /** The bracketed value of a key (no nesting of the same bracket inside). */
    static String section(String json, String key, char open, char close) {
        int k = json.indexOf("\"" + key + "\"");
        int s = k < 0 ? -1 : json.indexOf(open, k);
        int e = s < 0 ? -1 : json.indexOf(close, s);
        return s < 0 || e < 0 ? "" : json.substring(s, e + 1);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
