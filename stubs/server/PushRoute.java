/*
 * Stand-in for the push server's HTTP side (com.leo.push), reached at
 * https://pull.push.example and https://feedback.push.example (see StubServer's HTTPS listener).
 *   POST /pull/schedule   the app's pull (JSON device info, "a" = its topic): answers the
 *                         schedule (stubs/data/push/schedule.json, or the last config posted for
 *                         the topic) plus "msgs", the messages queued for the topic and not yet sent.
 *   POST /pull/feedback   the app's click events (JSON array): answers {"a":1,"n":count} when every
 *                         event names its push id ("c"), else {"a":0,"b":1}.
 *   GET page.push.example/ad/NAME  the web page an "ad" push shows: stubs/data/push/pages/NAME.html,
 *                         404 when there is none.
 * The operator's side, used by tests:
 *   POST /pull/queue/TOPIC   queues one message (the JSON an mqtt push carries) for TOPIC.
 *   POST /pull/config/TOPIC  replaces the schedule answered to TOPIC (same keys as schedule.json).
 * Posted bodies are kept by StubServer.store (STORE/HOST/pull/...); a sent message gets a
 * N.sent marker beside it.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushRoute implements StubServer.Route {
    static final String PULL_HOST = "pull.push.example";
    static final String FEEDBACK_HOST = "feedback.push.example";
    static final String PAGE_HOST = "page.push.example";
    private static final Pattern TOPIC = Pattern.compile("\"a\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern PUSH_ID = Pattern.compile("\"c\"\\s*:\\s*\"[^\"]+\"");

    @Override
    public boolean handle(StubServer.Exchange ex) throws IOException {
        if (ex.host.equals(PAGE_HOST)) {
            File page = new File(StubServer.DATA, "push/pages/" + ex.path.replaceFirst("^/ad/", "") + ".html");
            if (ex.path.startsWith("/ad/") && !ex.path.contains("..") && page.isFile()) {
                ex.send(200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
            } else {
                ex.send(404, "text/plain", "no page".getBytes(StandardCharsets.UTF_8));
            }
            return true;
        }
        if (!ex.host.equals(PULL_HOST) && !ex.host.equals(FEEDBACK_HOST)) {
            return false;
        }
        if (!"POST".equals(ex.method())) {
            ex.send(405, "text/plain", new byte[0]);
            return true;
        }
        String body = ex.bodyText().trim();
        if (ex.path.equals("/pull/schedule")) {
            Matcher m = TOPIC.matcher(body);
            if (!m.find() || m.group(1).isEmpty()) {
                ex.send(400, "text/plain", "no topic".getBytes(StandardCharsets.UTF_8));
                return true;
            }
            ex.json(schedule(m.group(1)));
        } else if (ex.path.equals("/pull/feedback")) {
            int events = count(body, Pattern.compile("\\{"));
            boolean ok = body.startsWith("[") && events > 0 && count(body, PUSH_ID) == events;
            ex.json(ok ? "{\"a\":1,\"n\":" + events + "}" : "{\"a\":0,\"b\":1}");
        } else if (ex.path.startsWith("/pull/queue/")) {
            ex.json("{\"queued\":" + pending(queueDir(ex.path.substring("/pull/queue/".length()))) + "}");
        } else if (ex.path.startsWith("/pull/config/")) {
            ex.json("{\"a\":1}");
        } else {
            return false;
        }
        return true;
    }

    private static int count(String s, Pattern p) {
        Matcher m = p.matcher(s);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    private static File queueDir(String topic) {
        return new File(StubServer.STORE, PULL_HOST + "/pull/queue/" + topic);
    }

    private static int pending(File dir) {
        int n = 0;
        for (int i = 0; new File(dir, String.valueOf(i)).exists(); i++) {
            if (!new File(dir, i + ".sent").exists()) {
                n++;
            }
        }
        return n;
    }

    /** The schedule for a topic with its unsent queued messages, which count as sent from now. */
    private static String schedule(String topic) throws IOException {
        File configDir = new File(StubServer.STORE, PULL_HOST + "/pull/config/" + topic);
        File config = new File(StubServer.DATA, "push/schedule.json");
        for (int i = 0; new File(configDir, String.valueOf(i)).exists(); i++) {
            config = new File(configDir, String.valueOf(i));
        }
        String answer = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).trim();
        StringBuilder msgs = new StringBuilder();
        File dir = queueDir(topic);
        synchronized (PushRoute.class) {
            for (int i = 0; new File(dir, String.valueOf(i)).exists(); i++) {
                File sent = new File(dir, i + ".sent");
                if (sent.exists()) {
                    continue;
                }
                String msg = new String(Files.readAllBytes(new File(dir, String.valueOf(i)).toPath()),
                        StandardCharsets.UTF_8).trim();
                if (msg.startsWith("{")) {
                    msgs.append(msgs.length() == 0 ? "" : ",").append(msg);
                }
                Files.write(sent.toPath(), new byte[0]);
            }
        }
        return answer.substring(0, answer.lastIndexOf('}')) + ", \"msgs\": [" + msgs + "]}";
    }
}
