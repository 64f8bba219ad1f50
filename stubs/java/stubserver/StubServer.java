/*
 * Stand-in for the app's servers, which can't be had: a small local server that answers the data,
 * count, search, feed, audio, image and slide requests, all computed from stubs/catalogue.json and
 * the request. Not the real service.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves POST /data, POST /count, GET /search, /feed/&lt;album&gt;.xml, /audio/&lt;track&gt;.wav,
 * /img/&lt;name&gt;.png and /slkrarao.php on localhost. Requests sent to it as an HTTP proxy are
 * matched by their path alone.
 */
public class StubServer {
    private static final int PAGE_SIZE = 20;

    private final int port;
    private final JsonObject catalogue;
    private final Map<String, JsonObject> albums = new LinkedHashMap<>();
    private final Map<String, JsonObject> tracks = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;

    /**
     * Reads the catalogue; the server listens only after start().
     */
    public StubServer(int port, File catalogue) throws IOException {
        this.port = port;
        try (Reader reader = new InputStreamReader(new FileInputStream(catalogue), StandardCharsets.UTF_8)) {
            this.catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement a : this.catalogue.getAsJsonArray("albums")) {
            JsonObject album = a.getAsJsonObject();
            albums.put(album.get("id").getAsString(), album);
            for (JsonElement t : album.getAsJsonArray("tracks")) {
                tracks.put(t.getAsJsonObject().get("id").getAsString(), t.getAsJsonObject());
            }
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * How many times the count endpoint was told about this item and counter type.
     */
    public int count(String itemId, String type) {
        synchronized (counts) {
            Integer n = counts.get(itemId + " " + type);
            return n == null ? 0 : n;
        }
    }

    /**
     * The XOR key of the bundled songs, handed out as "pw".
     */
    public String key() {
        return catalogue.get("key").getAsString();
    }

    private String base() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = ex.getRequestMethod().equals("POST");
            if (post && path.equals("/data")) {
                data(ex);
            } else if (post && path.equals("/count")) {
                countRequest(ex);
            } else if (!post && path.equals("/search")) {
                search(ex);
            } else if (!post && path.startsWith("/feed/") && path.endsWith(".xml")) {
                feed(ex, name(path, "/feed/", ".xml"));
            } else if (!post && path.startsWith("/audio/") && path.endsWith(".wav")
                    && tracks.containsKey(name(path, "/audio/", ".wav"))) {
                send(ex, 200, "audio/wav", wav(1.0, 330 + Math.abs(path.hashCode() % 8) * 55));
            } else if (!post && path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(name(path, "/img/", ".png")));
            } else if (!post && path.equals("/slkrarao.php")) {
                slides(ex);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /**
     * One page of albums, as a JSON string of URL-safe Base64 of the JSON the app reads.
     */
    private void data(HttpExchange ex) throws IOException {
        String body = readBody(ex);
        int page;
        try {
            String datas = parseQuery(body).get("datas").replace('-', '+').replace('_', '/').replaceAll("\\s", "");
            JsonObject request = JsonParser.parseString(
                    new String(Base64.getDecoder().decode(datas), StandardCharsets.UTF_8)).getAsJsonObject();
            page = request.has("page") ? request.get("page").getAsInt() : 1;
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "bad datas".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject search = new JsonObject();
        search.add("keyword_search", catalogue.get("default_query"));
        search.addProperty("url_search", base() + "/search?q=KEY_SEARCH&limit=" + PAGE_SIZE);
        search.addProperty("search_next", "&limit=" + PAGE_SIZE);
        search.addProperty("url_search_play", base() + "/audio/{TRACK_ID}.wav");
        JsonObject out = new JsonObject();
        out.add("search", search);
        out.addProperty("default_icon", base() + "/img/default.png");
        out.add("service_status", catalogue.get("service_status"));
        out.add("version_code", catalogue.get("version_code"));
        out.addProperty("pw", key());
        out.add("country", catalogue.get("country"));
        out.addProperty("total_page", (albums.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        out.addProperty("current_page", page);
        out.add("is_download", catalogue.get("is_download"));
        out.addProperty("sub_url", base() + "/feed/");
        List<JsonObject> all = new ArrayList<>(albums.values());
        int from = Math.min(Math.max(page - 1, 0) * PAGE_SIZE, all.size());
        JsonArray list = new JsonArray();
        for (JsonObject album : all.subList(from, Math.min(from + PAGE_SIZE, all.size()))) {
            String id = album.get("id").getAsString();
            JsonObject item = new JsonObject();
            item.add("title", album.get("title"));
            item.add("artist", album.get("artist"));
            item.addProperty("thumb", base() + "/img/" + id + ".png");
            item.add("view_count", album.get("view_count"));
            item.add("like_count", album.get("like_count"));
            item.addProperty("file", id + ".xml");
            list.add(item);
        }
        out.add("json_on", list);
        sendJson(ex, gson.toJson(encodeUrlSafe(gson.toJson(out))));
    }

    /**
     * Adds one to the count of (item_id, type) and answers the new count.
     */
    private void countRequest(HttpExchange ex) throws IOException {
        Map<String, String> form = parseQuery(readBody(ex));
        String itemId = form.get("item_id");
        String type = form.get("type");
        int n;
        synchronized (counts) {
            n = counts.merge(itemId + " " + type, 1, Integer::sum);
        }
        JsonObject out = new JsonObject();
        out.addProperty("item_id", itemId);
        out.addProperty("type", type);
        out.addProperty("count", n);
        sendJson(ex, gson.toJson(out));
    }

    /**
     * Tracks whose title or artist holds q (any case), limit of them from offset.
     */
    private void search(HttpExchange ex) throws IOException {
        Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
        String q = params.containsKey("q") ? params.get("q") : "";
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : PAGE_SIZE;
        int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
        String needle = q.toLowerCase(Locale.ROOT);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject album : albums.values()) {
            for (JsonElement t : album.getAsJsonArray("tracks")) {
                JsonObject track = t.getAsJsonObject();
                if (track.get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle)
                        || track.get("artist").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                    matches.add(track);
                }
            }
        }
        if (matches.isEmpty()) {
            // The app reads an empty answer as "no result".
            send(ex, 200, "application/json", new byte[0]);
            return;
        }
        int from = Math.min(offset, matches.size());
        int to = Math.min(from + limit, matches.size());
        JsonArray collection = new JsonArray();
        for (JsonObject track : matches.subList(from, to)) {
            String id = track.get("id").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.add("title", track.get("title"));
            item.add("artist", track.get("artist"));
            item.addProperty("playback_count", count(id, "playback_count"));
            item.addProperty("likes_count", count(id, "favoritings_count"));
            item.addProperty("item_id", id);
            item.addProperty("downloadable", false);
            collection.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("collection", collection);
        out.addProperty("total_results", matches.size());
        // The last page has no next_href.
        if (to < matches.size()) {
            out.addProperty("next_href", base() + "/search?q=" + URLEncoder.encode(q, "UTF-8") + "&offset=" + to);
        }
        sendJson(ex, gson.toJson(out));
    }

    /**
     * RSS 2.0 of one album: an item per track with its audio as enclosure.
     */
    private void feed(HttpExchange ex, String albumId) throws IOException {
        JsonObject album = albums.get(albumId);
        if (album == null) {
            send(ex, 404, "text/plain", "no such album".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
        sb.append("<title>").append(xml(album.get("title").getAsString())).append("</title>\n");
        int length = wav(1.0, 330).length;
        for (JsonElement t : album.getAsJsonArray("tracks")) {
            JsonObject track = t.getAsJsonObject();
            sb.append("<item><title>").append(xml(track.get("title").getAsString())).append("</title>")
                    .append("<author>").append(xml(track.get("artist").getAsString())).append("</author>")
                    .append("<enclosure url=\"").append(xml(base() + "/audio/" + track.get("id").getAsString() + ".wav"))
                    .append("\" type=\"audio/wav\" length=\"").append(length).append("\"/></item>\n");
        }
        sb.append("</channel></rss>\n");
        send(ex, 200, "application/rss+xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The slide list, encoded like the data answer.
     */
    private void slides(HttpExchange ex) throws IOException {
        JsonObject ads = new JsonObject();
        ads.addProperty("sub_url", base() + "/img/");
        JsonArray list = new JsonArray();
        for (JsonElement s : catalogue.getAsJsonArray("slides")) {
            JsonObject slide = s.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("go", slide.get("go"));
            item.add("slide", slide.get("slide"));
            item.add("pk", slide.get("pk"));
            list.add(item);
        }
        ads.add("list_slide", list);
        JsonObject out = new JsonObject();
        out.add("ads", ads);
        sendJson(ex, gson.toJson(encodeUrlSafe(gson.toJson(out))));
    }

    /**
     * A mono 8-bit 8 kHz WAV holding a sine tone.
     */
    private static byte[] wav(double seconds, int frequency) {
        int rate = 8000;
        int samples = (int) (rate * seconds);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + samples, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4);
        le(out, 1, 2);      // PCM
        le(out, 1, 2);      // mono
        le(out, rate, 4);
        le(out, rate, 4);   // bytes per second
        le(out, 1, 2);      // block align
        le(out, 8, 2);      // bits per sample
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * frequency * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    /**
     * A square PNG of one colour chosen from the name.
     */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String encodeUrlSafe(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))
                .replace('+', '-').replace('/', '_');
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String name(String path, String prefix, String suffix) {
        return path.substring(prefix.length(), path.length() - suffix.length());
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n != -1; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Decodes a=1&b=2 (a query or a form body); a repeated name keeps its last value.
     */
    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Runs the server: [port], default 18765, with stubs/catalogue.json from the working directory.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        StubServer stub = new StubServer(port, new File("stubs/catalogue.json"));
        stub.start();
        System.out.println("Stub server running at " + stub.base());
    }
}
