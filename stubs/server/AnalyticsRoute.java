/*
 * Stand-in for the analytics SDK's servers (com.leo.analytics):
 * - config: POST http://<best domain>/<app>/config (form ai, mi, av, ln) on the SDK's domains;
 *   answers {"code":0,"data":{...}} from stubs/data/analytics/config/<app>.properties,
 *   the release and upload URLs made for the app; an unknown app gets code 1.
 * - collector: POST http://collect.log-host.example/logupload/<app>: a gzip stream with random
 *   filler bytes put in at a bias, as the SDK sends it (byte 0 bias, byte 1 filler length). The
 *   events are unpacked and kept, one per line, in STORE/<host>/events/<app>/N; the answer counts
 *   them. Apps without a config are refused (404), a body that does not unpack gives 400.
 * - release: POST http://api.release-host.example/<app>/release (form ai, mi, av, vc, ln): the
 *   newest release of stubs/data/analytics/release/<app>.properties offered in the asking market.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class AnalyticsRoute implements StubServer.Route {

    static final String COLLECTOR = "collect.log-host.example";
    static final String RELEASE = "api.release-host.example";
    /** The hosts the SDK may choose as its best domain (NetworkConstants, DomainPicker, LeoAgent). */
    static final Set<String> CONFIG_HOSTS = new HashSet<>(Arrays.asList(
            "api1.stats-service-cn.example", "api1.stats-service.example", "api3.stats-service.example",
            "api.stats-service.example", "main.collector.example", "cn.collector.example",
            "gb.collector.example", "us.collector.example", "api1.analytics.example"));

    static final Pattern CONFIG = Pattern.compile("^/([A-Za-z0-9_.-]+)/config$");
    static final Pattern UPLOAD = Pattern.compile("^/logupload/([A-Za-z0-9_.-]+)$");
    static final Pattern RELEASE_PATH = Pattern.compile("^/([A-Za-z0-9_.-]+)/release$");

    static final File DATA = new File(StubServer.DATA, "analytics");

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        Matcher m;
        if (CONFIG_HOSTS.contains(ex.host) && (m = CONFIG.matcher(ex.path)).matches()) {
            config(ex, m.group(1));
            return true;
        }
        if (COLLECTOR.equals(ex.host) && (m = UPLOAD.matcher(ex.path)).matches()) {
            upload(ex, m.group(1));
            return true;
        }
        if (RELEASE.equals(ex.host) && (m = RELEASE_PATH.matcher(ex.path)).matches()) {
            release(ex, m.group(1));
            return true;
        }
        return false;
    }

    static Properties load(String dir, String app) throws IOException {
        File f = new File(new File(DATA, dir), app + ".properties");
        if (!f.isFile()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    static Map<String, String> form(StubServer.Exchange ex) throws IOException {
        Map<String, String> out = new HashMap<>();
        String all = ex.bodyText();
        if (ex.query != null) {
            all = ex.query + "&" + all;
        }
        for (String pair : all.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                out.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return out;
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    /** A value made only of digits goes out as a JSON number, anything else as a string. */
    static String value(String v) {
        return v.matches("-?[0-9]{1,9}") ? v : quote(v);
    }

    void config(StubServer.Exchange ex, String app) throws IOException {
        Properties p = load("config", app);
        if (p == null) {
            ex.json("{\"code\":1,\"msg\":" + quote("unknown app " + app) + "}");
            return;
        }
        StringBuilder data = new StringBuilder();
        data.append("\"r\":").append(quote("http://" + RELEASE + "/" + app + "/release"));
        data.append(",\"l\":").append(quote("http://" + COLLECTOR + "/logupload/" + app));
        for (String key : new java.util.TreeSet<>(p.stringPropertyNames())) {
            data.append(',').append(quote(key)).append(':').append(value(p.getProperty(key).trim()));
        }
        ex.json("{\"code\":0,\"data\":{" + data + "}}");
    }

    /** Undoes the SDK's packing: drops the filler, then gunzips. */
    static byte[] unpack(byte[] body) throws IOException {
        if (body.length < 2) {
            throw new IOException("short body");
        }
        int bias = body[0];
        int filler = body[1];
        if (bias < 0 || filler < 0 || 2 + bias + filler > body.length) {
            throw new IOException("bad header");
        }
        byte[] gz = new byte[body.length - 2 - filler];
        System.arraycopy(body, 2, gz, 0, bias);
        System.arraycopy(body, 2 + bias + filler, gz, bias, body.length - 2 - bias - filler);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            return StubServer.readAll(in);
        }
    }

    void upload(StubServer.Exchange ex, String app) throws IOException {
        if (load("config", app) == null) {
            ex.send(404, "text/plain", ("unknown app " + app).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] events;
        try {
            events = unpack(ex.body);
        } catch (IOException e) {
            ex.send(400, "text/plain", ("cannot unpack: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = new String(events, StandardCharsets.UTF_8);
        int count = 0;
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                count++;
            }
        }
        File dir = new File(StubServer.STORE, ex.host + "/events/" + app);
        synchronized (StubServer.class) {
            dir.mkdirs();
            int n = 0;
            while (new File(dir, String.valueOf(n)).exists()) {
                n++;
            }
            Files.write(new File(dir, String.valueOf(n)).toPath(), text.endsWith("\n") ? events
                    : (text + "\n").getBytes(StandardCharsets.UTF_8));
        }
        ex.json("{\"code\":0,\"received\":" + count + "}");
    }

    void release(StubServer.Exchange ex, String app) throws IOException {
        Properties p = load("release", app);
        if (p == null) {
            ex.json("{\"code\":1,\"msg\":" + quote("unknown app " + app) + "}");
            return;
        }
        String market = form(ex).getOrDefault("mi", "");
        // The newest release offered in this market ("markets" lists them, "*" is every market).
        String best = null;
        int bestCode = -1;
        for (String name : p.getProperty("releases", "").split(",")) {
            name = name.trim();
            String markets = p.getProperty(name + ".markets", "*");
            boolean offered = markets.trim().equals("*") || Arrays.asList(markets.split("\\s*,\\s*")).contains(market);
            int code = Integer.parseInt(p.getProperty(name + ".v_code", "0").trim());
            if (offered && code > bestCode) {
                best = name;
                bestCode = code;
            }
        }
        if (best == null) {
            ex.json("{\"code\":0,\"data\":{\"release_type\":0}}");
            return;
        }
        StringBuilder data = new StringBuilder();
        for (String key : new String[] {"release_type", "version", "v_code", "size", "content_url",
                "remind_interval", "remind_times", "frequency"}) {
            String v = p.getProperty(best + "." + key);
            if (v != null) {
                data.append(data.length() == 0 ? "" : ",").append(quote(key)).append(':').append(value(v.trim()));
            }
        }
        // download: "mt url" pairs, separated by ";"
        StringBuilder downloads = new StringBuilder();
        for (String d : p.getProperty(best + ".download", "").split(";")) {
            String[] mtUrl = d.trim().split("\\s+", 2);
            if (mtUrl.length == 2) {
                downloads.append(downloads.length() == 0 ? "" : ",").append("{\"mt\":").append(quote(mtUrl[0]))
                        .append(",\"url\":").append(quote(mtUrl[1])).append('}');
            }
        }
        data.append(",\"download\":[").append(downloads).append(']');
        ex.json("{\"code\":0,\"data\":{" + data + "}}");
    }
}
