// Stands in for the app's API server and, through StatsHandler at "/stat/", the statistics server; neither can be reached here.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * The app's API on 127.0.0.1: resource lists per type and page, the game fields and the operation
 * config from stubs/server/resources.json (where "{base}" stands for url()), feedback and
 * subscriptions checked and kept, image placeholders, article pages and the download file made
 * here. Counts the requests per path so tests can see what reached it.
 */
public final class StandInServer {

    private static final String DATA = "stubs/server/resources.json";

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final StatsHandler stats = new StatsHandler();
    private final JsonObject data;
    /** Item id to title, for the article pages. */
    private final Map<String, String> titles = new HashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> subscriptions = new CopyOnWriteArrayList<>();

    private StandInServer(int port) throws Exception {
        data = gson.fromJson(new String(Files.readAllBytes(dataFile()), StandardCharsets.UTF_8), JsonObject.class);
        collectTitles(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/stat/", exchange -> {
            count(exchange);
            stats.handle(exchange);
        });
        server.start();
    }

    /** Port 0 takes a free port. */
    public static StandInServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new StandInServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static void main(String[] a) {
        StandInServer server = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("Stand-in server at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public StatsHandler stats() {
        return stats;
    }

    /** Requests received for a path such as "/assistantSources.php". */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public List<Map<String, String>> feedbacks() {
        return feedbacks;
    }

    public List<Map<String, String>> subscriptions() {
        return subscriptions;
    }

    private static Path dataFile() throws Exception {
        Path path = Paths.get(DATA);
        if (Files.exists(path)) {
            return path;
        }
        // Not started from the project root: the class file lies in target/classes/standin below it.
        Path classFile = Paths.get(StandInServer.class.getResource("StandInServer.class").toURI());
        return classFile.getParent().getParent().getParent().getParent().resolve(DATA);
    }

    private void collectTitles(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectTitles(child);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("id") && object.has("title")) {
                titles.put(object.get("id").getAsString(), object.get("title").getAsString());
            }
            for (Entry<String, JsonElement> entry : object.entrySet()) {
                collectTitles(entry.getValue());
            }
        }
    }

    private void count(HttpExchange exchange) {
        hits.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
    }

    private void handle(HttpExchange exchange) throws IOException {
        count(exchange);
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/assistantSources.php")) {
            sendJson(exchange, resources(query(exchange.getRequestURI().getRawQuery())));
        } else if (path.equals("/ppConfig.php")) {
            sendJson(exchange, data.get("config"));
        } else if (path.equals("/assistantFeedback.php")) {
            sendJson(exchange, keep(exchange, feedbacks, "反馈成功", "content", "phoneNumber", "gameId"));
        } else if (path.equals("/assistantPoint.php")) {
            sendJson(exchange, keep(exchange, subscriptions, "订阅成功", "phoneNumber", "gameId"));
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", image(path.substring(5, path.length() - 4)));
        } else if (path.startsWith("/article/") && path.endsWith(".html")
                && titles.containsKey(path.substring(9, path.length() - 5))) {
            send(exchange, 200, "text/html; charset=utf-8", article(path.substring(9, path.length() - 5)));
        } else if (path.equals("/gspace.apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", new byte[]{'P', 'K', 3, 4, 0, 0});
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One page of one type's list, with the game fields around it. */
    private JsonObject resources(Map<String, String> query) {
        String problem = null;
        for (String name : new String[]{"gameId", "page", "type"}) {
            if (query.get(name) == null || query.get(name).isEmpty()) {
                problem = "缺少参数 " + name;
            }
        }
        JsonArray pages = data.getAsJsonObject("lists").getAsJsonArray(query.getOrDefault("type", ""));
        String page = query.getOrDefault("page", "");
        if (problem == null && (pages == null || !page.matches("\\d{1,5}"))) {
            problem = "参数无效 type=" + query.get("type") + " page=" + page;
        }
        JsonArray items = new JsonArray();
        String message = problem;
        if (problem == null && Integer.parseInt(page) < pages.size()) {
            items = pages.get(Integer.parseInt(page)).getAsJsonArray();
            message = "获取成功";
        } else if (problem == null) {
            message = "没有更多了";
        }
        JsonObject reply = data.getAsJsonObject("game").deepCopy();
        reply.addProperty("code", problem == null ? 0 : 1);
        reply.addProperty("message", message);
        JsonObject result = new JsonObject();
        result.add("resource", items);
        reply.add("result", result);
        return reply;
    }

    /** Keeps the posted JSON object when every field is there, and answers code 0 or 1. */
    private JsonObject keep(HttpExchange exchange, List<Map<String, String>> kept, String done, String... fields)
            throws IOException {
        Map<String, String> body;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            body = gson.fromJson(reader, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        JsonObject reply = new JsonObject();
        for (String field : fields) {
            if (body == null || body.get(field) == null || body.get(field).isEmpty()) {
                reply.addProperty("code", 1);
                reply.addProperty("message", "缺少 " + field);
                return reply;
            }
        }
        kept.add(body);
        reply.addProperty("code", 0);
        reply.addProperty("message", done);
        return reply;
    }

    /** A 160x90 PNG in one colour taken from the name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color((name.hashCode() & 0xFFFFFF) | 0x404040));
        graphics.fillRect(0, 0, 160, 90);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private byte[] article(String id) {
        String title = titles.get(id);
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>这是「" + title + "」的正文，由替身服务器生成。</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private void sendJson(HttpExchange exchange, JsonElement reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8",
                gson.toJson(reply).replace("{base}", url()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
