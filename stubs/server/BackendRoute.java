/*
 * Stand-in for the Wi-Fi app's backend (api.service.example, api.backend.example and the
 * api.vendor.example / api.hotspot.example names of the debug screen) and for the web hosts the
 * connectivity checks load (www.google.com, www.apple.com, www.bing.com, www.microsoft.com).
 * Answers come from stubs/data/backend and from what was posted: configs and the toolbox list
 * (with "{base}" made this host's address), dig (the posted APs this backend knows, with their
 * passwords), posters (the posted BSSIDs that have one), the speed-test list (files this server
 * streams itself at a set pace, so the download measures real bytes), image upload (the image is
 * kept and served back), feedback and reports (stored; feedback also decoded to JSON).
 * A test can make one path fail: a file target/stub-faults/HOST/PATH holding "500" answers that
 * status, "delay MS" waits first.
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendRoute implements StubServer.Route {

    static final File DIR = new File(StubServer.DATA, "backend");
    static final File FAULTS = new File(System.getProperty("stub.faults", "target/stub-faults"));

    static boolean isBackend(String host) {
        return host.equals("api.service.example") || host.equals("api.backend.example")
                || host.equals("api.vendor.example") || host.equals("api.hotspot.example");
    }

    static boolean isWebProbe(String host) {
        return host.equals("www.google.com") || host.equals("www.apple.com")
                || host.equals("www.bing.com") || host.equals("www.microsoft.com");
    }

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        if (!isBackend(ex.host) && !isWebProbe(ex.host)) {
            return false;
        }
        if (fault(ex)) {
            return true;
        }
        if (isWebProbe(ex.host)) {
            ex.send(200, "text/html; charset=utf-8",
                    ("<html><body>" + ex.host + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return true;
        }
        String base = "http://" + ex.host + "/";
        String p = ex.path;
        if (p.equals("/wifi/v1/config/client")) {
            ex.json(data("client_config.json").replace("{base}", base));
        } else if (p.equals("/wifimaster/adconfig.html")) {
            ex.json(data("adconfig.json"));
        } else if (p.equals("/wifimaster/commonconfig/d.html")) {
            ex.json(data("commonconfig.json"));
        } else if (p.equals("/wifi/v1/toolbox")) {
            ex.json(data("toolbox.json").replace("{base}", base));
        } else if (p.equals("/wifi/v1/dig")) {
            ex.json(dig(ex.bodyText()));
        } else if (p.equals("/wifi/v1/findposter")) {
            ex.json(posters(ex.bodyText(), base));
        } else if (p.equals("/wifi/v1/config/dlslist")) {
            ex.json(speedList(base));
        } else if (p.startsWith("/wifi/v1/speedtest/")) {
            streamSpeedFile(ex, p.substring("/wifi/v1/speedtest/".length()));
        } else if (p.equals("/wifi/v1/config/dlsstatus")) {
            ex.json("{\"code\":0,\"msg\":\"stored " + count(ex) + "\"}");
        } else if (p.equals("/wifimaster/feedback")) {
            ex.json(feedback(ex));
        } else if (p.equals("/wifi/v1/hotspot") || p.equals("/wifi/v1/hotspot/connectionLog")) {
            ex.json("{\"code\":0,\"msg\":\"stored " + count(ex) + "\"}");
        } else if (p.equals("/wifi/v1/hotspot/image")) {
            ex.json(imageUpload(ex, base));
        } else if (p.startsWith("/wifi/v1/resource/image/")) {
            serveImage(ex, p.substring("/wifi/v1/resource/image/".length()));
        } else if (p.startsWith("/wifi/v1/resource/signal_description/")) {
            String lang = p.substring("/wifi/v1/resource/signal_description/".length());
            File page = new File(DIR, "signal_description_" + lang.replaceAll("[^A-Za-z_-]", "") + ".html");
            if (!page.isFile()) {
                page = new File(DIR, "signal_description_en.html");
            }
            ex.send(200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
        } else {
            return false;
        }
        return true;
    }

    /** A fault file for this request: "500" (or another status) answers it, "delay MS" waits first. */
    static boolean fault(StubServer.Exchange ex) throws IOException {
        File f = new File(FAULTS, ex.host + ex.path);
        if (!f.isFile()) {
            return false;
        }
        String spec = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
        if (spec.startsWith("delay")) {
            try {
                Thread.sleep(Long.parseLong(spec.substring(5).trim()));
            } catch (InterruptedException ignore) {
            }
            return false;
        }
        ex.send(Integer.parseInt(spec), "text/plain", ("fault " + spec).getBytes(StandardCharsets.UTF_8));
        return true;
    }

    static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8);
    }

    static Properties props(String name) throws IOException {
        Properties p = new Properties();
        try (java.io.Reader r = Files.newBufferedReader(new File(DIR, name).toPath(), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    static String q(String s) {
        if (s == null) {
            return "null";
        }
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

    /** The JSON objects of the posted "infos" array, each as its string fields. */
    static List<Map<String, String>> infos(String body) {
        List<Map<String, String>> out = new ArrayList<>();
        int at = body.indexOf("\"infos\"");
        if (at < 0) {
            return out;
        }
        Matcher obj = Pattern.compile("\\{([^{}]*)\\}").matcher(body.substring(at));
        Pattern field = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?[0-9.]+|true|false)");
        while (obj.find()) {
            Map<String, String> m = new LinkedHashMap<>();
            Matcher f = field.matcher(obj.group(1));
            while (f.find()) {
                m.put(f.group(1), f.group(3) != null ? f.group(3).replace("\\\"", "\"").replace("\\\\", "\\") : f.group(2));
            }
            out.add(m);
        }
        return out;
    }

    /** The posted APs this backend knows, each with its id and password. */
    static String dig(String body) throws IOException {
        Properties known = props("known_aps.properties");
        StringBuilder b = new StringBuilder();
        for (Map<String, String> ap : infos(body)) {
            String ssid = ap.get("ssid");
            if (ssid == null || !known.containsKey(ssid)) {
                continue;
            }
            if (b.length() > 0) {
                b.append(',');
            }
            String bssid = ap.get("bssid");
            b.append("{\"_id\":").append(q(id(ssid + "|" + bssid))).append(",\"ssid\":").append(q(ssid))
                    .append(",\"bssid\":").append(q(bssid)).append(",\"capabilities\":").append(q(ap.get("capabilities")))
                    .append(",\"sec_level\":").append(ap.get("sec_level") == null ? "3" : ap.get("sec_level"))
                    .append(",\"password\":").append(q(known.getProperty(ssid))).append(",\"is_hotspot\":false}");
        }
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"infos\":[" + b + "]}}";
    }

    /** The posted BSSIDs that have a poster. */
    static String posters(String body, String base) throws IOException {
        Properties posters = props("posters.properties");
        StringBuilder b = new StringBuilder();
        for (Map<String, String> ap : infos(body)) {
            String bssid = ap.get("bssid");
            if (bssid == null || !posters.containsKey(bssid)) {
                continue;
            }
            if (b.length() > 0) {
                b.append(',');
            }
            String url = base + "wifi/v1/resource/image/" + posters.getProperty(bssid);
            b.append("{\"_id\":").append(q(ap.get("_id"))).append(",\"bssid\":").append(q(bssid))
                    .append(",\"poster\":{\"normal\":").append(q(url)).append(",\"small\":").append(q(url)).append("}}");
        }
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"infos\":[" + b + "]}}";
    }

    static String speedList(String base) throws IOException {
        Properties files = props("speedtest.properties");
        StringBuilder b = new StringBuilder();
        for (String name : new java.util.TreeSet<>(files.stringPropertyNames())) {
            if (b.length() > 0) {
                b.append(',');
            }
            b.append(q(base + "wifi/v1/speedtest/" + name));
        }
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"infos\":[" + b + "]}}";
    }

    /** Streams SIZE bytes at PACE bytes/s; a client that stops reading ends it. */
    static void streamSpeedFile(StubServer.Exchange ex, String name) throws IOException {
        String spec = props("speedtest.properties").getProperty(name);
        if (spec == null) {
            ex.send(404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] parts = spec.split(",");
        long size = Long.parseLong(parts[0].trim());
        long pace = Long.parseLong(parts[1].trim());
        ex.raw.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.raw.sendResponseHeaders(200, size);
        byte[] chunk = new byte[8192];
        for (int i = 0; i < chunk.length; i++) {
            chunk[i] = (byte) (i * 31 + 7);
        }
        long start = System.currentTimeMillis();
        long sent = 0;
        try (OutputStream out = ex.raw.getResponseBody()) {
            while (sent < size) {
                int n = (int) Math.min(chunk.length, size - sent);
                out.write(chunk, 0, n);
                sent += n;
                long due = start + sent * 1000 / pace;
                long wait = due - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            }
        } catch (IOException | InterruptedException stopped) {
            // the client has what it wanted
        } finally {
            ex.raw.close();
        }
    }

    /** How many bodies this path has stored so far. */
    static int count(StubServer.Exchange ex) {
        String[] n = new File(StubServer.STORE, ex.host + ex.path).list();
        return n == null ? 0 : n.length;
    }

    /** The posted form, decoded and kept as JSON beside the raw bodies (PATH.decoded/N). */
    static String feedback(StubServer.Exchange ex) throws IOException {
        Map<String, String> form = form(ex.bodyText());
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append(q(e.getKey())).append(':').append(q(e.getValue()));
        }
        json.append('}');
        File dir = new File(StubServer.STORE, ex.host + ex.path + ".decoded");
        synchronized (StubServer.class) {
            dir.mkdirs();
            int n = 0;
            while (new File(dir, String.valueOf(n)).exists()) {
                n++;
            }
            Files.write(new File(dir, String.valueOf(n)).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (form.get("content") == null || form.get("content").isEmpty()) {
            return "{\"code\":1,\"msg\":\"empty feedback\"}";
        }
        return "{\"code\":0,\"msg\":\"thanks\"}";
    }

    static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    /** Keeps the posted image (multipart part "image") and answers its id and url. */
    static String imageUpload(StubServer.Exchange ex, String base) throws IOException {
        String type = ex.raw.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (bm == null || !bm.find()) {
            return "{\"code\":2,\"msg\":\"not multipart\"}";
        }
        byte[] image = part(ex.body, bm.group(1), "image");
        if (image == null || image.length == 0) {
            return "{\"code\":3,\"msg\":\"no image\"}";
        }
        String id = id(image);
        File dir = new File(StubServer.STORE, "images");
        dir.mkdirs();
        Files.write(new File(dir, id).toPath(), image);
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"id\":" + q(id) + ",\"url\":"
                + q(base + "wifi/v1/resource/image/" + id) + "}}";
    }

    /** The content of the multipart part with this name. */
    static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        int at = 0;
        while ((at = text.indexOf(sep, at)) >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            if (headEnd < 0) {
                return null;
            }
            String head = text.substring(at, headEnd);
            int next = text.indexOf("\r\n" + sep, headEnd);
            if (next < 0) {
                return null;
            }
            if (head.contains("name=\"" + name + "\"")) {
                return text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            at = next + 2;
        }
        return null;
    }

    static void serveImage(StubServer.Exchange ex, String name) throws IOException {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "");
        File f = new File(new File(DIR, "images"), safe);
        if (!f.isFile()) {
            f = new File(new File(StubServer.STORE, "images"), safe);
        }
        if (!f.isFile()) {
            ex.send(404, "text/plain", ("no image " + safe).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.send(200, "image/png", Files.readAllBytes(f.toPath()));
    }

    static String id(String s) {
        return id(s.getBytes(StandardCharsets.UTF_8));
    }

    static String id(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                b.append(String.format("%02x", d[i]));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
