/*
 * Stand-in for the GIPHY search API (GET /v1/gifs/search), which can't be reached here. It searches
 * a small local catalogue (stubs/data/giphy-catalogue.tsv) by the words of the query and answers
 * in the same JSON shape as GIPHY: {"data":[{"id","title","images":{"original","fixed_height",
 * "fixed_height_still"}}],"pagination":{...},"meta":{...}}. Media URLs point at this server
 * (/media/<id>/...), which does not serve media.
 *
 * Start: java -cp target/classes stubs.servers.GiphyServer [port] [catalogue]
 * and run the app with -Dhurry.giphy.url=http://127.0.0.1:<port>. Tests start it in-process with
 * GiphyServer.start(0, null), which picks a free port.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class GiphyServer {
    public static final String DEFAULT_CATALOGUE = "stubs/data/giphy-catalogue.tsv";

    private final HttpServer server;
    private final List<Entry> catalogue;

    private GiphyServer(HttpServer server, List<Entry> catalogue) {
        this.server = server;
        this.catalogue = catalogue;
    }

    /** Serves on 127.0.0.1; port 0 picks a free one, a null catalogue the default file. */
    public static GiphyServer start(int port, Path catalogue) throws IOException {
        List<Entry> entries = load(catalogue != null ? catalogue : Paths.get(DEFAULT_CATALOGUE));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        GiphyServer giphy = new GiphyServer(http, entries);
        http.createContext("/", giphy::handle);
        http.start();
        return giphy;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        GiphyServer giphy = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("GIPHY stand-in serving " + giphy.catalogue.size() + " GIFs at " + giphy.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod()) || !"/v1/gifs/search".equals(path)) {
                send(exchange, 404, meta(404, "Not Found"));
                return;
            }
            // Only q, limit and offset are read here; api_key, rating and lang are ignored,
            // whereas GIPHY requires an api_key and uses rating to filter its results.
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            String q = params.get("q");
            if (q == null || q.trim().isEmpty()) {
                send(exchange, 400, meta(400, "Bad Request"));
                return;
            }
            int limit = number(params.get("limit"), 25);
            int offset = number(params.get("offset"), 0);
            List<Entry> found = search(q);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : url().substring("http://".length()));
            StringBuilder json = new StringBuilder("{\"data\":[");
            int end = Math.min(found.size(), offset + limit);
            for (int i = offset; i < end; i++) {
                if (i > offset) json.append(',');
                found.get(i).appendJson(json, base);
            }
            // The meta object written here carries only status and msg, while GIPHY's meta also
            // carries a response_id.
            json.append("],\"pagination\":{\"total_count\":").append(found.size())
                    .append(",\"count\":").append(Math.max(0, end - offset))
                    .append(",\"offset\":").append(offset).append("},")
                    .append(meta(200, "OK").substring(1));
            send(exchange, 200, json.toString());
        } catch (RuntimeException e) {
            send(exchange, 500, meta(500, String.valueOf(e.getMessage())));
        }
    }

    /**
     * Entries sharing at least one word with the query, those sharing the most words first; ties
     * keep catalogue order. A word also matches its plural or singular ("band"/"bands").
     */
    List<Entry> search(String q) {
        Set<String> words = new HashSet<>(words(q));
        List<Entry> hits = new ArrayList<>();
        Map<Entry, Integer> scores = new HashMap<>();
        for (Entry entry : catalogue) {
            int score = 0;
            for (String word : words) {
                if (entry.words.contains(word) || entry.words.contains(word + "s")
                        || (word.endsWith("s") && entry.words.contains(word.substring(0, word.length() - 1)))) {
                    score++;
                }
            }
            if (score > 0) {
                hits.add(entry);
                scores.put(entry, score);
            }
        }
        hits.sort((a, b) -> scores.get(b) - scores.get(a));
        return hits;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) words.add(word);
        }
        return words;
    }

    /** One GIF a line: id, title and tags separated by tabs; # starts a comment. */
    private static List<Entry> load(Path file) throws IOException {
        List<Entry> entries = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\t");
            if (parts.length < 2) throw new IOException("Bad catalogue line: " + line);
            entries.add(new Entry(parts[0].trim(), parts[1].trim(), parts.length > 2 ? parts[2] : ""));
        }
        return entries;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String meta(int status, String msg) {
        return "{\"meta\":{\"status\":" + status + ",\"msg\":\"" + escape(msg) + "\"}}";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    static final class Entry {
        final String id;
        final String title;
        final Set<String> words = new HashSet<>();

        Entry(String id, String title, String tags) {
            this.id = id;
            this.title = title;
            words.addAll(words(title));
            words.addAll(words(tags));
        }

        /**
         * Each GIF object gets only type, id, title and three image renditions, while GIPHY's
         * objects also carry fields such as url, slug and rating, and more renditions.
         */
        void appendJson(StringBuilder json, String base) {
            String media = base + "/media/" + id + "/";
            json.append("{\"type\":\"gif\",\"id\":\"").append(escape(id))
                    .append("\",\"title\":\"").append(escape(title)).append("\",\"images\":{")
                    .append(image("original", media + "giphy.gif", 480, 360)).append(',')
                    .append(image("fixed_height", media + "200.gif", 267, 200)).append(',')
                    .append(image("fixed_height_still", media + "200_s.gif", 267, 200))
                    .append("}}");
        }

        private static String image(String name, String url, int width, int height) {
            return "\"" + name + "\":{\"url\":\"" + escape(url) + "\",\"width\":\"" + width + "\",\"height\":\"" + height + "\"}";
        }
    }
}
