/*
 * Stand-in for the three event services of the Explore tab, which can't be reached here: the
 * Ticketmaster Discovery API (GET /discovery/v2/events.json), the Eventbrite event search
 * (GET /v3/events/search/) and the app's own feed (GET /events.json). It serves a local set of
 * events (stubs/data/discover-events.tsv): each service sees only its own events, those that have
 * not started before the query's start date (now by default) and, for the two searches, those
 * within the query's radius of its position. Answers come in the JSON shape each client parses:
 *  - Ticketmaster: {"_embedded":{"events":[{"name","id","url","dates":{"start":{"dateTime"}},
 *    "_embedded":{"venues":[{"city":{"name"},"location":{"latitude","longitude"}}]}}]},"page":{...}},
 *    without "_embedded" when nothing matches; latlong, radius (50), unit (miles), size (20),
 *    sort (distance,asc or date,asc) and startDateTime are read; no apikey is a 401.
 *  - Eventbrite: {"pagination":{...},"events":[{"id","name":{"text"},"description":{"text"},"url",
 *    "start":{"utc"},"logo","venue":{"address":{"city","latitude","longitude"}}}]}; location.latitude,
 *    location.longitude, location.within (25km; km or mi) and start_date.range_start are read,
 *    soonest first; no token is a 401.
 *  - Feed: {"events":[{"name","description","time" (epoch ms),"location","url","type"}]}, soonest first.
 *
 * Start: java -cp target/classes stubs.servers.EventsServer [port] [events file]
 * and run the app with -Dhurry.ticketmaster.url, -Dhurry.eventbrite.url and -Dhurry.feed.url all set
 * to http://127.0.0.1:<port>. Tests start it in-process with EventsServer.start(0, null), which
 * picks a free port.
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
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the events file once at start into an in-memory list, so edits to the file take effect
 * only after a restart. Each request path is recorded for requests() and then routed by handle()
 * to one of the three handlers, which filter the list through find() and build their JSON by hand.
 */
public final class EventsServer {
    public static final String DEFAULT_EVENTS = "stubs/data/discover-events.tsv";
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double KM_PER_MILE = 1.609344;

    private final HttpServer server;
    private final List<Entry> events;
    private final List<String> requests = new ArrayList<>();

    private EventsServer(HttpServer server, List<Entry> events) {
        this.server = server;
        this.events = events;
    }

    /** Serves on 127.0.0.1; port 0 picks a free one, a null file the default events. */
    public static EventsServer start(int port, Path file) throws IOException {
        List<Entry> entries = load(file != null ? file : Paths.get(DEFAULT_EVENTS));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        EventsServer events = new EventsServer(http, entries);
        http.createContext("/", events::handle);
        http.start();
        return events;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The paths asked for since the start or the last clearRequests(), in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
        EventsServer events = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("Event services stand-in serving " + events.events.size() + " events at " + events.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(path);
            }
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error("Method not allowed"));
            } else if ("/discovery/v2/events.json".equals(path)) {
                ticketmaster(exchange, params);
            } else if ("/v3/events/search/".equals(path) || "/v3/events/search".equals(path)) {
                eventbrite(exchange, params);
            } else if ("/events.json".equals(path)) {
                feed(exchange);
            } else {
                send(exchange, 404, error("Not found"));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, error(String.valueOf(e.getMessage())));
        } catch (RuntimeException e) {
            send(exchange, 500, error(String.valueOf(e.getMessage())));
        }
    }

    private void ticketmaster(HttpExchange exchange, Map<String, String> params) throws IOException {
        // Any non-empty apikey is accepted here, whereas the real Ticketmaster API answers 401 for
        // a key it does not know.
        if (params.get("apikey") == null || params.get("apikey").isEmpty()) {
            send(exchange, 401, "{\"fault\":{\"faultstring\":\"Invalid ApiKey\"}}");
            return;
        }
        String latlong = params.get("latlong");
        double[] position = null;
        if (latlong != null) {
            String[] parts = latlong.split(",");
            if (parts.length != 2) throw new IllegalArgumentException("latlong must be lat,long");
            position = new double[]{decimal(parts[0]), decimal(parts[1])};
        }
        double radius = params.containsKey("radius") ? decimal(params.get("radius")) : 50;
        double radiusKm = "km".equals(params.get("unit")) ? radius : radius * KM_PER_MILE;
        long from = time(params.get("startDateTime"));
        int size = Math.min(200, number(params.get("size"), 20));

        List<Entry> found = find("ticketmaster", position, radiusKm, from);
        // Only a distance sort with a position reorders the results. Any other sort value,
        // date,asc included, keeps the order of the events file, whereas the real API sorts by the
        // requested field.
        if (position != null && String.valueOf(params.get("sort")).startsWith("distance")) {
            final double[] at = position;
            found.sort(Comparator.comparingDouble(e -> e.distanceKm(at[0], at[1])));
        }
        StringBuilder json = new StringBuilder("{");
        int count = Math.min(size, found.size());
        if (count > 0) {
            json.append("\"_embedded\":{\"events\":[");
            for (int i = 0; i < count; i++) {
                Entry e = found.get(i);
                if (i > 0) json.append(',');
                json.append("{\"name\":").append(string(e.name))
                        .append(",\"type\":\"event\",\"id\":").append(string(e.id))
                        .append(",\"url\":").append(string(e.url))
                        .append(",\"dates\":{\"start\":{\"localDate\":").append(string(e.start.toString().substring(0, 10)))
                        .append(",\"dateTime\":").append(string(e.start.toString())).append("}}")
                        .append(",\"_embedded\":{\"venues\":[{\"city\":{\"name\":").append(string(e.city))
                        .append("},\"location\":{\"longitude\":\"").append(e.longitude)
                        .append("\",\"latitude\":\"").append(e.latitude).append("\"}}]}}");
            }
            json.append("]},");
        }
        // The page parameter is not read and number is always 0, so a client cannot reach events
        // past the first size results, unlike the real API, which returns the requested page.
        json.append("\"page\":{\"size\":").append(size).append(",\"totalElements\":").append(found.size())
                .append(",\"totalPages\":").append(size == 0 ? 0 : (found.size() + size - 1) / size)
                .append(",\"number\":0}}");
        send(exchange, 200, json.toString());
    }

    private void eventbrite(HttpExchange exchange, Map<String, String> params) throws IOException {
        // Any non-empty token is accepted, whereas real Eventbrite rejects tokens it does not
        // know. A token sent only in an Authorization header, which Eventbrite also accepts, still
        // gets this 401 here.
        if (params.get("token") == null || params.get("token").isEmpty()) {
            send(exchange, 401, "{\"status_code\":401,\"error\":\"NO_AUTH\",\"error_description\":\"An OAuth token is required for all requests\"}");
            return;
        }
        double[] position = null;
        if (params.containsKey("location.latitude") || params.containsKey("location.longitude")) {
            position = new double[]{decimal(params.get("location.latitude")), decimal(params.get("location.longitude"))};
        }
        String within = params.containsKey("location.within") ? params.get("location.within") : "25km";
        double radiusKm;
        if (within.endsWith("km")) {
            radiusKm = decimal(within.substring(0, within.length() - 2));
        } else if (within.endsWith("mi")) {
            radiusKm = decimal(within.substring(0, within.length() - 2)) * KM_PER_MILE;
        } else {
            throw new IllegalArgumentException("location.within must end in km or mi");
        }
        List<Entry> found = find("eventbrite", position, radiusKm, time(params.get("start_date.range_start")));
        found.sort(Comparator.comparing(e -> e.start));

        // Every match comes back in one response with fixed pagination values: page 1 of 1,
        // page_size 50 and has_more_items false, even when there are more than 50 events. Real
        // Eventbrite splits its results into pages.
        StringBuilder json = new StringBuilder("{\"pagination\":{\"object_count\":").append(found.size())
                .append(",\"page_number\":1,\"page_size\":50,\"page_count\":1,\"has_more_items\":false},\"events\":[");
        for (int i = 0; i < found.size(); i++) {
            Entry e = found.get(i);
            if (i > 0) json.append(',');
            json.append("{\"id\":").append(string(e.id))
                    .append(",\"name\":{\"text\":").append(string(e.name)).append('}')
                    .append(",\"description\":").append(e.description == null ? "null" : "{\"text\":" + string(e.description) + "}")
                    .append(",\"url\":").append(string(e.url))
                    .append(",\"start\":{\"timezone\":\"UTC\",\"utc\":").append(string(e.start.toString())).append('}')
                    .append(",\"logo\":null")
                    .append(",\"venue\":{\"address\":{\"city\":").append(string(e.city))
                    .append(",\"latitude\":\"").append(e.latitude)
                    .append("\",\"longitude\":\"").append(e.longitude).append("\"}}}");
        }
        send(exchange, 200, json.append("]}").toString());
    }

    private void feed(HttpExchange exchange) throws IOException {
        List<Entry> found = find("feed", null, 0, System.currentTimeMillis());
        found.sort(Comparator.comparing(e -> e.start));
        StringBuilder json = new StringBuilder("{\"events\":[");
        for (int i = 0; i < found.size(); i++) {
            Entry e = found.get(i);
            if (i > 0) json.append(',');
            json.append("{\"name\":").append(string(e.name))
                    .append(",\"description\":").append(e.description == null ? "null" : string(e.description))
                    .append(",\"time\":").append(e.start.toEpochMilli())
                    .append(",\"location\":").append(string(e.city))
                    .append(",\"url\":").append(string(e.url))
                    .append(",\"type\":").append(e.type == null ? "null" : string(e.type))
                    .append('}');
        }
        send(exchange, 200, json.append("]}").toString());
    }

    /** The source's events starting at or after from, within radiusKm of position (any when null). */
    List<Entry> find(String source, double[] position, double radiusKm, long from) {
        List<Entry> found = new ArrayList<>();
        for (Entry e : events) {
            if (!e.source.equals(source) || e.start.toEpochMilli() < from) continue;
            if (position != null && e.distanceKm(position[0], position[1]) > radiusKm) continue;
            found.add(e);
        }
        return found;
    }

    /** One event a line, ten tab-separated columns (see the file's header); # starts a comment. */
    private static List<Entry> load(Path file) throws IOException {
        List<Entry> entries = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] c = line.split("\t");
            if (c.length != 10) throw new IOException("Bad events line: " + line);
            try {
                entries.add(new Entry(c[0], c[1], Instant.parse(c[2]), Double.parseDouble(c[3]), Double.parseDouble(c[4]),
                        c[5], none(c[6]), c[7], c[8], none(c[9])));
            } catch (DateTimeParseException | NumberFormatException e) {
                throw new IOException("Bad events line: " + line, e);
            }
        }
        return entries;
    }

    private static String none(String value) {
        return "-".equals(value) ? null : value;
    }

    /** An ISO-8601 UTC time ("2031-05-01T10:00:00Z") in epoch ms; now when absent. */
    private static long time(String value) {
        if (value == null || value.isEmpty()) return System.currentTimeMillis();
        try {
            return Instant.parse(value).toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Bad date: " + value);
        }
    }

    private static double decimal(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Bad number: " + value);
        }
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return fallback;
        }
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

    private static String error(String message) {
        return "{\"error\":" + string(message) + "}";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String string(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    static final class Entry {
        final String source;
        final String id;
        final Instant start;
        final double latitude;
        final double longitude;
        final String city;
        final String type;
        final String url;
        final String name;
        final String description;

        Entry(String source, String id, Instant start, double latitude, double longitude, String city,
              String type, String url, String name, String description) {
            this.source = source;
            this.id = id;
            this.start = start;
            this.latitude = latitude;
            this.longitude = longitude;
            this.city = city;
            this.type = type;
            this.url = url;
            this.name = name;
            this.description = description;
        }

        /** Great-circle distance in km (haversine). */
        double distanceKm(double lat, double lng) {
            double dLat = Math.toRadians(latitude - lat);
            double dLng = Math.toRadians(longitude - lng);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
        }
    }
}
