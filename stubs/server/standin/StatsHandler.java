// Stands in for the statistics server that the statistics SDK (com.galtenor.staticslio) talks to.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The statistics server under "/stat/": POST report keeps the posted data; GET ctrl and GET adv
 * give the control and ad configurations held here as JSON arrays; POST ctrl/post and POST
 * adv/post (body "ids=5,7&index=0") answer, comma-separated, the known control ids among the ids
 * and the record types of the ad channels named. With fail set every call answers 500.
 */
public class StatsHandler implements HttpHandler {

    /** A control: the requests stored under id are posted again every interval ms. */
    public static final class Ctrl {
        final int id;
        final long interval;

        public Ctrl(int id, long interval) {
            this.id = id;
            this.interval = interval;
        }
    }

    /** An ad control: records of funId mainChId and subId subChId, of the given types, every interval ms. */
    public static final class Adv {
        final int channelId, mainChId, subChId, counterFlags;
        final long interval, expireTime;
        final String types;

        public Adv(int channelId, int mainChId, int subChId, long interval, long expireTime, int counterFlags, String types) {
            this.channelId = channelId;
            this.mainChId = mainChId;
            this.subChId = subChId;
            this.interval = interval;
            this.expireTime = expireTime;
            this.counterFlags = counterFlags;
            this.types = types;
        }
    }

    public final List<Ctrl> ctrls = new CopyOnWriteArrayList<>(Arrays.asList(new Ctrl(200, 3600000L)));
    public final List<Adv> advs = new CopyOnWriteArrayList<>(Arrays.asList(
            new Adv(5, 1500, 3, 3600000L, System.currentTimeMillis() + 30L * 24 * 3600000L, 4, "4000")));
    /** The data of every report received while not failing. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    /** The path of every call received, as "report" or "ctrl/post". */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public volatile boolean fail;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        String body = read(exchange.getRequestBody());
        calls.add(path);
        int code = 200;
        StringBuilder answer = new StringBuilder();
        if (fail) {
            code = 500;
            answer.append("failure");
        } else if (path.equals("report")) {
            reports.add(body);
            answer.append("ok");
        } else if (path.equals("ctrl")) {
            for (Ctrl c : ctrls) {
                answer.append(answer.length() == 0 ? "" : ",")
                        .append(String.format("{\"ctrlId\":%d,\"intervalTime\":%d}", c.id, c.interval));
            }
            answer.insert(0, '[').append(']');
        } else if (path.equals("adv")) {
            for (Adv a : advs) {
                answer.append(answer.length() == 0 ? "" : ",").append(String.format(
                        "{\"channelId\":%d,\"mainChId\":%d,\"subChId\":%d,\"intervalTime\":%d,\"expireTime\":%d,\"counterFlags\":%d}",
                        a.channelId, a.mainChId, a.subChId, a.interval, a.expireTime, a.counterFlags));
            }
            answer.insert(0, '[').append(']');
        } else if (path.equals("ctrl/post")) {
            List<String> ids = ids(body);
            for (Ctrl c : ctrls) {
                if (ids.contains(String.valueOf(c.id))) {
                    answer.append(answer.length() == 0 ? "" : ",").append(c.id);
                }
            }
        } else if (path.equals("adv/post")) {
            List<String> ids = ids(body);
            Set<String> types = new LinkedHashSet<>();
            for (Adv a : advs) {
                if (ids.contains(String.valueOf(a.channelId))) {
                    types.addAll(Arrays.asList(a.types.split(",")));
                }
            }
            answer.append(String.join(",", types));
        } else {
            code = 404;
            answer.append("unknown call");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The ids of a post body "ids=5,7&index=0". */
    private static List<String> ids(String body) throws IOException {
        for (String param : body.split("&")) {
            if (param.startsWith("ids=")) {
                return Arrays.asList(URLDecoder.decode(param.substring(4), "UTF-8").split(","));
            }
        }
        return Arrays.asList();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
