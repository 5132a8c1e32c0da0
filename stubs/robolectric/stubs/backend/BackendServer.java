// Stand-in for the app's bot backend and service endpoints, which can't be had here: a small HTTP
// server on loopback at the app's backend_url setting. It answers the bot (AppConfig.mainUrl,
// path bot/; the sentences are placed by BotRules), the service calls (serviceUrl + operation/
// userclick/, feedback/, log/, contact/, applist/), the headset registration (statisticsUrl), and
// serves what its replies point at: placeholder audio and cover images (media/), news and quote
// pages (page/), the recipe search the cookbook reply names (cookbook/).
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Runs one loopback HTTP server per JVM on the port of the URL given to ensureStarted, kept in the
 * system properties so that a later class copy reuses its socket and puts its own handler at the
 * root; ensureStarted must be called first, because url and handle rely on the base URL and path
 * it sets. handle strips the base path, adds a trailing slash and dispatches: bot requests go to
 * BotRules.answer, service and statistics bodies are recorded by path (contacts and app lists also
 * by device_id), and cookbook, page and media paths build HTML, a tone or a one-colour PNG.
 * Malformed JSON gets a 400 reply.
 */
public class BackendServer implements HttpHandler {

    /** Key under which the running server is kept in the JVM's properties (shared by every sandbox). */
    private static final String KEY = BackendServer.class.getName();

    private static String baseUrl;
    private static String basePath;
    /** Contacts and app labels the app uploaded, by device_id. */
    private static final Map<String, JSONArray> contacts = new HashMap<>();
    private static final Map<String, JSONArray> apps = new HashMap<>();
    /** Bodies received by the service endpoints, by path (feedback as a summary of its parts). */
    private static final Map<String, List<String>> received = new HashMap<>();

    /**
     * Starts the server on baseUrl's port (once). A server started by another Robolectric sandbox's
     * copy of this class keeps its socket and is handed this copy's handler.
     */
    public static synchronized void ensureStarted(String url) {
        if (baseUrl != null) {
            return;
        }
        try {
            URI uri = URI.create(url);
            HttpServer server;
            Object running = System.getProperties().get(KEY);
            if (running instanceof HttpServer) {
                server = (HttpServer) running;
                server.removeContext("/");
            } else {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                // The dispatcher thread takes the daemon flag of the thread that starts it.
                HttpServer toStart = server;
                Thread starter = new Thread(toStart::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.getProperties().put(KEY, server);
            }
            server.createContext("/", new BackendServer());
            baseUrl = url.endsWith("/") ? url : url + "/";
            basePath = URI.create(baseUrl).getPath();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in could not start on " + url, e);
        }
    }

    /** What the service endpoint at path (e.g. "service/operation/log/") received, oldest first. */
    public static synchronized List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    static synchronized JSONArray contactsOf(String deviceId) {
        return contacts.get(deviceId);
    }

    static synchronized JSONArray appsOf(String deviceId) {
        return apps.get(deviceId);
    }

    /** Absolute URL of a path of this server. */
    static String url(String path) {
        return baseUrl + path;
    }

    private static synchronized void keep(String path, String body) {
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        path = path.startsWith(basePath) ? path.substring(basePath.length()) : path;
        String key = path.endsWith("/") ? path : path + "/";
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8);
        try {
            switch (key) {
                case "bot/":
                    send(exchange, 200, "application/json; charset=utf-8",
                            BotRules.answer(new JSONObject(text)).toString());
                    return;
                case "service/operation/userclick/":
                case "service/operation/log/":
                    keep(key, text);
                    success(exchange);
                    return;
                case "service/operation/contact/": {
                    JSONObject upload = new JSONObject(text);
                    synchronized (BackendServer.class) {
                        contacts.put(upload.optString("device_id"), upload.optJSONArray("contacts"));
                    }
                    keep(key, text);
                    success(exchange);
                    return;
                }
                case "service/operation/applist/": {
                    JSONObject upload = new JSONObject(text);
                    synchronized (BackendServer.class) {
                        apps.put(upload.optString("device_id"), upload.optJSONArray("apps"));
                    }
                    keep(key, text);
                    success(exchange);
                    return;
                }
                case "service/operation/feedback/":
                    keep(key, multipartSummary(exchange.getRequestHeaders().getFirst("Content-Type"), body).toString());
                    success(exchange);
                    return;
                case "statistics/":
                    keep(key, text);
                    send(exchange, 200, "application/json; charset=utf-8", registerHeadset(new JSONObject(text)).toString());
                    return;
                case "cookbook/":
                    send(exchange, 200, "text/html; charset=utf-8", recipePage(null));
                    return;
                case "cookbook/search/":
                    send(exchange, 200, "text/html; charset=utf-8", recipePage(formValue(text, "q")));
                    return;
                default:
                    if (path.startsWith("media/")) {
                        media(exchange, path.substring(6));
                    } else if (path.startsWith("page/")) {
                        page(exchange, path.substring(5));
                    } else {
                        send(exchange, 404, "text/plain; charset=utf-8", "not found: " + path);
                    }
            }
        } catch (JSONException e) {
            send(exchange, 400, "application/json; charset=utf-8",
                    "{\"result_code\":0,\"message\":\"bad request: " + e.getMessage().replace("\"", "'") + "\"}");
        }
    }

    private static void success(HttpExchange exchange) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", "{\"result_code\":1,\"message\":\"success\"}");
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A headset counts as verified when the app sends its Bluetooth address and name. */
    private static JSONObject registerHeadset(JSONObject request) throws JSONException {
        String address = request.optString("address");
        String name = request.optString("name");
        boolean valid = address.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}") && !name.isEmpty();
        JSONObject data = new JSONObject()
                .put("verfiycode", valid ? 20003 : 10003)
                .put("message", valid ? "耳机" + name + "验证成功" : "耳机信息不完整，验证失败");
        return new JSONObject().put("result_code", 1).put("data", data);
    }

    /** The form fields of a multipart body, with each file part as "file name (n bytes)". */
    private static JSONObject multipartSummary(String contentType, byte[] body) throws JSONException {
        JSONObject parts = new JSONObject();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return parts;
        }
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + Pattern.quote(b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            parts.put(name.group(1), file.find() ? file.group(1) + " (" + value.length() + " bytes)"
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static String formValue(String form, String field) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(field)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** All recipes (query null) or those whose name or ingredients match the query. */
    private static String recipePage(String query) {
        JSONArray recipes = BotRules.data("recipes");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(query == null ? "菜谱" : esc(query) + "的做法").append("</title></head><body>");
        int found = 0;
        for (int i = 0; i < recipes.length(); i++) {
            JSONObject r = recipes.optJSONObject(i);
            String name = r.optString("name");
            if (query == null || name.contains(query) || (!query.isEmpty() && query.contains(name))
                    || (!query.isEmpty() && r.optString("ingredients").contains(query))) {
                html.append("<h2>").append(esc(name)).append("</h2><p>用料：").append(esc(r.optString("ingredients")))
                        .append("</p><p>做法：").append(esc(r.optString("steps"))).append("</p>");
                found++;
            }
        }
        if (found == 0) {
            html.append("<p>没有找到“").append(esc(query)).append("”的做法</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** page/news/<index> and page/stock/<code>: the item of the data file as a small web page. */
    private static void page(HttpExchange exchange, String path) throws IOException {
        String[] p = path.split("/");
        String title = null;
        String content = null;
        if (p.length == 2 && p[0].equals("news") && p[1].matches("[0-9]+")) {
            JSONObject item = BotRules.data("news").optJSONObject(Integer.parseInt(p[1]));
            if (item != null) {
                title = item.optString("title");
                content = item.optString("content");
            }
        } else if (p.length == 2 && p[0].equals("stock")) {
            JSONArray stocks = BotRules.data("stocks");
            for (int i = 0; i < stocks.length(); i++) {
                JSONObject s = stocks.optJSONObject(i);
                if (s.optString("code").equals(p[1])) {
                    title = s.optString("name") + "（" + s.optString("code") + "）";
                    content = String.format(java.util.Locale.US, "现价 %.2f，今开 %.2f，昨收 %.2f，最高 %.2f，最低 %.2f",
                            s.optDouble("current"), s.optDouble("open"), s.optDouble("close"), s.optDouble("max"), s.optDouble("min"));
                }
            }
        }
        if (title == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found: page/" + path);
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1><p>" + esc(content) + "</p></body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** media/<name>.wav: half a second of a tone; media/<name>.png: a 16x16 square of one colour. */
    private static void media(HttpExchange exchange, String file) throws IOException {
        int hash = file.hashCode();
        if (file.endsWith(".wav")) {
            send(exchange, 200, "audio/wav", wav(330 + Math.floorMod(hash, 440)));
        } else if (file.endsWith(".png")) {
            send(exchange, 200, "image/png", png(0x404040 | (hash & 0xBFBFBF)));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found: media/" + file);
        }
    }

    private static byte[] wav(int hz) {
        int rate = 8000;
        int samples = rate / 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);          // PCM
        le(out, 1, 2);          // mono
        le(out, rate, 4);
        le(out, rate, 4);       // bytes per second
        le(out, 1, 2);          // block align
        le(out, 8, 2);          // bits per sample
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >>> (8 * i));
        }
    }

    private static byte[] png(int rgb) {
        int size = 16;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            pixels.write(0);    // no filter
            for (int x = 0; x < size; x++) {
                pixels.write(rgb >> 16);
                pixels.write(rgb >> 8);
                pixels.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(pixels.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[1024];
        int length = deflater.deflate(buffer);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buffer, length));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        be(out, data.length);
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        be(out, (int) crc.getValue());
    }

    private static void be(ByteArrayOutputStream out, int value) {
        for (int i = 3; i >= 0; i--) {
            out.write(value >>> (8 * i));
        }
    }

    /** Reads a data file of stubs/data/backend/ from the class path. */
    static String readData(String name) {
        try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/" + name + ".json")) {
            if (in == null) {
                throw new IllegalStateException("missing data file backend/" + name + ".json");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
