/*
 * Replacement for the Google Drive v3 REST API (https://www.googleapis.com/), which can't be reached
 * here: the part the app's DriveDataSource uses, files in the appDataFolder space. It lists them
 * (GET /drive/v3/files with spaces=appDataFolder, pageSize and a q made of `name = '..'`,
 * `mimeType = '..'` / `!= '..'` and `'<id>' in parents` terms joined by `and`), creates them
 * (POST /drive/v3/files with JSON metadata, or a resumable upload: POST /upload/drive/v3/files),
 * updates their content (resumable upload: PATCH /upload/drive/v3/files/<id>, also as POST with
 * X-HTTP-Method-Override) and downloads them (GET [/download]/drive/v3/files/<id>?alt=media). Requests need
 * "Authorization: Bearer <token>"; each token (the Google sign-in stand-in issues the account name)
 * has its own app data. Files are kept on disk: <data dir>/<account>/<id>.meta (JSON) and <id>.bin.
 *
 * Start: java -cp target/classes stubs.servers.DriveServer [port] [data dir]
 * (defaults 8094 and drive-data) and run the app with -Dhurry.drive.url=http://127.0.0.1:<port>/.
 * Tests start it in-process with DriveServer.start(0, dir), which picks a free port.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Serves Drive v3 file calls over HTTP from per-account folders on disk. handle checks the bearer
 * token, turns it into a folder name and routes by path and method to listing, metadata creation,
 * download, or one of the two steps of a resumable upload. Open upload sessions wait in uploads
 * until their last chunk arrives. Unlike Drive, any non-empty bearer token is accepted and names
 * the account. File metadata is stored as JSON, read and written by the small parser and writer at
 * the end.
 */
public final class DriveServer {
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final Pattern FIELD_TERM = Pattern.compile("(name|mimeType)\\s*(=|!=)\\s*'((?:\\\\.|[^'\\\\])*)'");
    private static final Pattern PARENT_TERM = Pattern.compile("'((?:\\\\.|[^'\\\\])*)'\\s+in\\s+parents");

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final Path dataDir;
    /** Open resumable uploads by upload_id. */
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    private DriveServer(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Serves on 127.0.0.1 from dataDir (created if missing); port 0 picks a free port. */
    public static DriveServer start(int port, Path dataDir) throws IOException {
        Files.createDirectories(dataDir);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DriveServer drive = new DriveServer(http, dataDir);
        http.createContext("/", drive::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return drive;
    }

    /** The root URL the app takes in hurry.drive.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8094;
        DriveServer drive = start(port, Paths.get(args.length > 1 ? args[1] : "drive-data"));
        System.out.println("Drive stand-in serving " + drive.dataDir.toAbsolutePath() + " at " + drive.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(method) && override != null) method = override.toUpperCase();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            String account = account(exchange);
            if (account == null) {
                error(exchange, 401, "Login Required");
                return;
            }
            Path dir = dataDir.resolve(account);
            Files.createDirectories(dir);
            if (params.containsKey("upload_id")) {
                putContent(exchange, dir, params.get("upload_id"));
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                list(exchange, dir, params);
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                Map<String, Object> file = newFile(dir, json(body(exchange)));
                send(exchange, 200, "application/json", toJson(file).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/drive/v3/files/") && method.equals("GET")) {
                get(exchange, dir, path.substring("/drive/v3/files/".length()), "media".equals(params.get("alt")));
            } else if (path.startsWith("/download/drive/v3/files/") && method.equals("GET")) {
                get(exchange, dir, path.substring("/download/drive/v3/files/".length()), "media".equals(params.get("alt")));
            } else if (path.startsWith("/upload/drive/v3/files") && (method.equals("POST") || method.equals("PATCH"))) {
                startUpload(exchange, dir, path, method, params);
            } else {
                // Other Drive calls, such as DELETE or a metadata-only PATCH on
                // /drive/v3/files/<id>, end here with 404, whereas Drive serves them.
                error(exchange, 404, "Not Found");
            }
        } catch (IllegalArgumentException e) {
            error(exchange, 400, "Invalid Value: " + e.getMessage());
        } catch (RuntimeException e) {
            error(exchange, 500, String.valueOf(e));
        }
    }

    /** The bearer token's account as a safe folder name, or null without a token. */
    private static String account(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) return null;
        StringBuilder name = new StringBuilder();
        for (byte b : auth.substring(7).trim().getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_') name.append(c);
            else name.append(String.format("%%%02x", b & 0xff));
        }
        return name.toString();
    }

    private void list(HttpExchange exchange, Path dir, Map<String, String> params) throws IOException {
        List<Map<String, Object>> found = new ArrayList<>();
        // Only the app data space is kept here: a list of any other space finds nothing.
        if ("appDataFolder".equals(params.get("spaces"))) {
            String q = params.get("q");
            if (q != null) {
                for (String term : splitAnd(q)) {
                    // Unlike Drive's full query language, only name and mimeType terms with = or
                    // != and '<id>' in parents terms joined by and are accepted; any other term
                    // gives 400.
                    if (!FIELD_TERM.matcher(term).matches() && !PARENT_TERM.matcher(term).matches()) {
                        throw new IllegalArgumentException("q: " + term);
                    }
                }
            }
            for (Map<String, Object> file : files(dir)) {
                if (q == null || matches(file, q)) found.add(file);
            }
        }
        String pageSize = params.get("pageSize");
        // Drive would return a nextPageToken for the remaining results; here results past pageSize
        // are dropped, so there is no second page to ask for.
        if (pageSize != null && found.size() > Integer.parseInt(pageSize)) {
            found = found.subList(0, Integer.parseInt(pageSize));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("kind", "drive#fileList");
        // Each entry is the whole stored resource, parents and modifiedTime included, whereas
        // Drive's list gives only its default fields unless fields asks for more.
        result.put("files", found);
        send(exchange, 200, "application/json", toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    /** Drive's query: terms joined by "and" outside quotes, each one the file must pass. */
    static boolean matches(Map<String, Object> file, String q) {
        for (String term : splitAnd(q)) {
            Matcher field = FIELD_TERM.matcher(term);
            Matcher parent = PARENT_TERM.matcher(term);
            if (field.matches()) {
                boolean equal = unescape(field.group(3)).equals(file.get(field.group(1)));
                if (equal != field.group(2).equals("=")) return false;
            } else if (parent.matches()) {
                Object parents = file.get("parents");
                if (!(parents instanceof List) || !((List<?>) parents).contains(unescape(parent.group(1)))) return false;
            } else {
                throw new IllegalArgumentException("q: " + term);
            }
        }
        return true;
    }

    private static List<String> splitAnd(String q) {
        List<String> terms = new ArrayList<>();
        StringBuilder term = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '\\' && quoted && i + 1 < q.length()) {
                term.append(c).append(q.charAt(++i));
                continue;
            }
            if (c == '\'') quoted = !quoted;
            if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
                terms.add(term.toString().trim());
                term.setLength(0);
                i += 4;
                continue;
            }
            term.append(c);
        }
        if (term.toString().trim().length() > 0) terms.add(term.toString().trim());
        return terms;
    }

    private static String unescape(String quoted) {
        return quoted.replaceAll("\\\\(.)", "$1");
    }

    private void get(HttpExchange exchange, Path dir, String id, boolean media) throws IOException {
        Map<String, Object> file = file(dir, id);
        if (file == null) {
            error(exchange, 404, "File not found: " + id);
        } else if (media) {
            // Range headers are ignored and the whole content is always sent, where Drive can
            // serve part of a file.
            Path content = dir.resolve(id + ".bin");
            byte[] bytes = Files.exists(content) ? Files.readAllBytes(content) : new byte[0];
            send(exchange, 200, String.valueOf(file.get("mimeType")), bytes);
        } else {
            send(exchange, 200, "application/json", toJson(file).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** First step of a resumable upload: keeps the metadata and answers with the session's Location. */
    private void startUpload(HttpExchange exchange, Path dir, String path, String method, Map<String, String> params) throws IOException {
        // Only resumable uploads are served; Drive's simple (media) and multipart uploadType
        // values give 400 here.
        if (!"resumable".equals(params.get("uploadType"))) {
            throw new IllegalArgumentException("uploadType: " + params.get("uploadType"));
        }
        String id = null;
        if (method.equals("PATCH")) {
            id = path.startsWith("/upload/drive/v3/files/") ? path.substring("/upload/drive/v3/files/".length()) : "";
            if (file(dir, id) == null) {
                error(exchange, 404, "File not found: " + id);
                return;
            }
        }
        String body = body(exchange);
        Upload upload = new Upload(dir, id, body.trim().isEmpty() ? new LinkedHashMap<String, Object>() : json(body));
        String uploadId = UUID.randomUUID().toString().replace("-", "");
        // Sessions live only in this process's memory, so a restart loses open uploads, unlike
        // Drive's session URIs, which stay valid for about a week.
        uploads.put(uploadId, upload);
        String host = exchange.getRequestHeaders().getFirst("Host");
        exchange.getResponseHeaders().set("Location", "http://" + host + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
        send(exchange, 200, "application/json", new byte[0]);
    }

    /** Later steps: PUTs of the content, each with a Content-Range; the last one stores the file. */
    private void putContent(HttpExchange exchange, Path dir, String uploadId) throws IOException {
        Upload upload = uploads.get(uploadId);
        if (upload == null || !upload.dir.equals(dir)) {
            error(exchange, 404, "No upload session " + uploadId);
            return;
        }
        byte[] chunk = readAll(content(exchange));
        upload.content.write(chunk);
        // "bytes 0-99/200", "bytes 100-199/*" or "bytes */200"
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        String total = range == null ? String.valueOf(upload.content.size()) : range.substring(range.indexOf('/') + 1);
        if (total.equals("*") || Long.parseLong(total) > upload.content.size()) {
            if (upload.content.size() > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.content.size() - 1));
            }
            send(exchange, 308, "text/plain", new byte[0]);
            return;
        }
        uploads.remove(uploadId);
        Map<String, Object> file;
        if (upload.id == null) {
            file = newFile(dir, upload.metadata);
        } else {
            file = file(dir, upload.id);
            if (file == null) {
                error(exchange, 404, "File not found: " + upload.id);
                return;
            }
            // Only name and mimeType from the new metadata are applied when content replaces a
            // file; Drive would also update its other writable fields.
            for (String key : new String[]{"name", "mimeType"}) {
                if (upload.metadata.get(key) != null) file.put(key, upload.metadata.get(key));
            }
            file.put("modifiedTime", now());
            writeFile(dir, file);
        }
        Files.write(dir.resolve(file.get("id") + ".bin"), upload.content.toByteArray());
        send(exchange, 200, "application/json", toJson(file).getBytes(StandardCharsets.UTF_8));
    }

    /** Stores a new file's metadata; "parents" defaults to the user's My Drive root, as in Drive. */
    private Map<String, Object> newFile(Path dir, Map<String, Object> metadata) throws IOException {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("kind", "drive#file");
        file.put("id", UUID.randomUUID().toString().replace("-", ""));
        file.put("name", metadata.get("name") != null ? metadata.get("name") : "Untitled");
        file.put("mimeType", metadata.get("mimeType") != null ? metadata.get("mimeType") : "application/octet-stream");
        file.put("parents", metadata.get("parents") != null ? metadata.get("parents") : Collections.singletonList("root"));
        file.put("modifiedTime", now());
        writeFile(dir, file);
        return file;
    }

    /** RFC 3339 in UTC with milliseconds, so the text sorts in time order. */
    private static String now() {
        return TIME.format(Instant.now());
    }

    private static void writeFile(Path dir, Map<String, Object> file) throws IOException {
        Files.write(dir.resolve(file.get("id") + ".meta"), toJson(file).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> file(Path dir, String id) throws IOException {
        // Ids made here are lowercase hex, and any other id is treated as not found, whereas Drive
        // ids also hold upper-case letters, '-' and '_'.
        if (!id.matches("[0-9a-f]+")) return null;
        Path meta = dir.resolve(id + ".meta");
        return Files.exists(meta) ? json(new String(Files.readAllBytes(meta), StandardCharsets.UTF_8)) : null;
    }

    /** The account's files in app data (kept only there), oldest first. */
    private static List<Map<String, Object>> files(Path dir) throws IOException {
        List<Map<String, Object>> files = new ArrayList<>();
        try (DirectoryStream<Path> metas = Files.newDirectoryStream(dir, "*.meta")) {
            for (Path meta : metas) {
                files.add(json(new String(Files.readAllBytes(meta), StandardCharsets.UTF_8)));
            }
        }
        files.removeIf(file -> !inAppData(dir, file, 0));
        files.sort(Comparator.comparing(file -> String.valueOf(file.get("modifiedTime"))));
        return files;
    }

    private static boolean inAppData(Path dir, Map<String, Object> file, int depth) {
        Object parents = file.get("parents");
        if (!(parents instanceof List) || depth > 16) return false;
        for (Object parent : (List<?>) parents) {
            if ("appDataFolder".equals(parent)) return true;
            try {
                Map<String, Object> folder = file(dir, String.valueOf(parent));
                if (folder != null && FOLDER_MIME.equals(folder.get("mimeType")) && inAppData(dir, folder, depth + 1)) return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    private static final class Upload {
        final Path dir;
        final String id;
        final Map<String, Object> metadata;
        final ByteArrayOutputStream content = new ByteArrayOutputStream();

        Upload(Path dir, String id, Map<String, Object> metadata) {
            this.dir = dir;
            this.id = id;
            this.metadata = metadata;
        }
    }

    // ---- HTTP helpers

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(readAll(content(exchange)), StandardCharsets.UTF_8);
    }

    /** The request body, unzipped when the client sent it gzip-encoded (the API client does). */
    private static InputStream content(HttpExchange exchange) throws IOException {
        boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        return gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        send(exchange, code, "application/json", toJson(Collections.singletonMap("error", error)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- JSON (objects, arrays, strings, numbers, true/false/null)

    static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                write(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                write(out, item);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> json(String text) {
        Object value = new JsonReader(text).value();
        if (!(value instanceof Map)) throw new IllegalArgumentException("expected a JSON object");
        return (Map<String, Object>) value;
    }

    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            if (i >= s.length()) throw new IllegalArgumentException("JSON ends early");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (peek('}')) return map;
                do {
                    skip();
                    Object key = value();
                    skip();
                    expect(':');
                    map.put(String.valueOf(key), value());
                    skip();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (peek(']')) return list;
                do {
                    list.add(value());
                    skip();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                StringBuilder out = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                            i += 4;
                            continue;
                        }
                        d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
                    }
                    out.append(d);
                }
                i++;
                return out.toString();
            }
            int start = i;
            while (i < s.length() && "{}[],: \t\r\n\"".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (word.equals("null")) return null;
            try {
                return word.contains(".") || word.contains("e") || word.contains("E") ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad JSON value " + word);
            }
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw new IllegalArgumentException("expected '" + c + "' at " + i);
        }
    }
}
