/*
 * Stand-in for the servers the app names (hosts under .example): one small HTTP server on
 * loopback, port 80. The hosts file stubs/hosts maps every host name the code uses to a
 * loopback address; the Host header picks the route. Each area adds a Route class in this
 * folder and lists it in ROUTES. Every request body is stored under the store folder
 * (default target/stub-store/HOST/PATH/N), so tests can read what the app posted.
 * Start: bash stubs/start.sh (compiles this folder and starts it in the background).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One area's endpoints. Returns false when the request is not its own. */
    public interface Route {
        boolean handle(Exchange ex) throws IOException;
    }

    /** The request, read whole, and the way to answer it. */
    public static class Exchange {
        public final HttpExchange raw;
        public final String host;
        public final String path;
        public final String query;
        public final byte[] body;

        Exchange(HttpExchange raw, byte[] body) {
            this.raw = raw;
            String h = raw.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
            this.path = raw.getRequestURI().getRawPath();
            this.query = raw.getRequestURI().getRawQuery();
            this.body = body;
        }

        public String method() {
            return raw.getRequestMethod();
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public void send(int code, String contentType, byte[] data) throws IOException {
            raw.getResponseHeaders().set("Content-Type", contentType);
            raw.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = raw.getResponseBody()) {
                    out.write(data);
                }
            }
            raw.close();
        }

        public void json(String json) throws IOException {
            send(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final File STORE = new File(System.getProperty("stub.store", "target/stub-store"));
    static final File DATA = new File(System.getProperty("stub.data", "stubs/data"));

    /** The areas' routes, asked in this order. */
    static final List<Route> ROUTES = new ArrayList<>();

    static void register() {
        ROUTES.add(new PushRoute());
        ROUTES.add(new BackendRoute());
        ROUTES.add(new AnalyticsRoute());
        ROUTES.add(new AdRoute());
    }

    /** Keeps a posted body: STORE/host/path/N. */
    static void store(Exchange ex) throws IOException {
        if (ex.body.length == 0) {
            return;
        }
        File dir = new File(STORE, ex.host + ex.path.replaceAll("[^A-Za-z0-9/._-]", "_"));
        synchronized (StubServer.class) {
            dir.mkdirs();
            int n = 0;
            while (new File(dir, String.valueOf(n)).exists()) {
                n++;
            }
            Files.write(new File(dir, String.valueOf(n)).toPath(), ex.body);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        String bind = System.getProperty("stub.bind", "127.0.0.1");
        int port = Integer.getInteger("stub.port", 80);
        register();
        HttpServer server = HttpServer.create(new InetSocketAddress(bind, port), 64);
        server.setExecutor(Executors.newCachedThreadPool());
        HttpHandler handler = raw -> {
            try {
                Exchange ex = new Exchange(raw, readAll(raw.getRequestBody()));
                store(ex);
                for (Route r : ROUTES) {
                    if (r.handle(ex)) {
                        return;
                    }
                }
                ex.send(404, "text/plain", ("no route for " + ex.host + ex.path).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                raw.sendResponseHeaders(500, -1);
                raw.close();
            }
        };
        server.createContext("/", handler);
        server.start();
        System.out.println("stub server on " + bind + ":" + port);
        // HTTPS for the https:// URLs the code names: same routes, certificate made by start.sh
        String keystore = System.getProperty("stub.tls.keystore");
        if (keystore != null) {
            char[] pass = System.getProperty("stub.tls.password", "stubpass").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            int tlsPort = Integer.getInteger("stub.tls.port", 443);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, tlsPort), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.setExecutor(Executors.newCachedThreadPool());
            https.createContext("/", handler);
            https.start();
            System.out.println("stub server (https) on " + bind + ":" + tlsPort);
        }
    }
}
