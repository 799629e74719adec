import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the distribution platform and the publisher's entitlement server, which can't be
 * had here. It answers the paths of the app's platform calls (data/retrofit) from a content folder
 * and stores what the POST calls send under <folder>/received/. JDK only, listens on 127.0.0.1.
 *
 *   java stubs/server/PlatformServer.java <content-folder> <port>     (port 0: a free one)
 *
 * It prints "listening on <url>" once it answers. The content folder holds:
 *   users.properties                 sign-in: user=password; a project call with a token issued at sign-in
 *                                    answers the content that is not free as open to that user
 *   entitlements/<action>.html       the entitlement server's pages (signin_form, ...)
 *   <projectId>/project.json         project data; "$SERVER" stands for this server's address
 *   <projectId>/items/<itemId>[.ext] an item's content: a file, or a folder sent as a zip
 *   <projectId>/resources/           fonts, images and templates, sent as a zip
 *   <projectId>/search.sqlite        the search database
 */
public class PlatformServer {
    private static final AtomicInteger received = new AtomicInteger();
    /** The tokens issued at sign-in while the server runs, with the user each belongs to. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static Path root;
    private static String url;

    public static void main(String[] args) throws IOException {
        root = new File(args[0]).getCanonicalFile().toPath();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", PlatformServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("listening on " + url + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parameters(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
            if (form) {
                params.putAll(parameters(new String(body, StandardCharsets.UTF_8)));
            }
            // "", "reader", "3", "projects" | "download", <projectId>, ...
            String[] parts = path.split("/");
            if (path.startsWith("/entitlements")) {
                entitlements(exchange, params);
            } else if (parts.length > 4 && (parts[3].equals("projects") || parts[3].equals("download"))
                    && !Files.isDirectory(root.resolve(parts[4]))) {
                send(exchange, 404, json("error", "Unknown project " + parts[4]));
            } else if ("POST".equals(exchange.getRequestMethod())) {
                Path folder = Files.createDirectories(root.resolve("received").resolve(path.substring(1).replace('/', '_')));
                String text = form ? params.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                        .collect(Collectors.joining("\n")) : new String(body, StandardCharsets.UTF_8);
                Files.writeString(folder.resolve(System.currentTimeMillis() + "-" + received.incrementAndGet() + ".txt"), text);
                send(exchange, 200, json("result", "ok"));
            } else if (path.startsWith("/reader/3/files/")) {
                sendFile(exchange, root.resolve(path.substring(16)).normalize());
            } else if (parts.length == 6 && parts[3].equals("download")) {
                File[] found = root.resolve(parts[4]).resolve("items").toFile()
                        .listFiles(f -> f.getName().equals(parts[5]) || f.getName().startsWith(parts[5] + "."));
                send(exchange, found == null || found.length == 0 ? 404 : 200, found == null || found.length == 0
                        ? json("error", "No content for item " + parts[5])
                        : json("url", url + "/reader/3/files/" + parts[4] + "/items/" + found[0].getName()));
            } else if (parts.length == 5 && parts[3].equals("projects") && tokens.containsKey(params.getOrDefault("token", ""))) {
                String project = Files.readString(root.resolve(parts[4]).resolve("project.json")).replace("$SERVER", url);
                send(exchange, 200, project.replaceAll("\"isFree\"\\s*:\\s*false", "\"isFree\": true").getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 5 && parts[3].equals("projects")) {
                sendFile(exchange, root.resolve(parts[4]).resolve("project.json"));
            } else if (parts.length == 6 && parts[5].equals("resources")) {
                sendFile(exchange, root.resolve(parts[4]).resolve("resources"));
            } else if (parts.length == 6 && parts[5].equals("search-db")) {
                sendFile(exchange, root.resolve(parts[4]).resolve("search.sqlite"));
            } else if (parts.length == 6 && parts[5].equals("search")) {
                search(exchange, root.resolve(parts[4]).resolve("items"), params.getOrDefault("query", ""));
            } else {
                send(exchange, 404, json("error", "Not found: " + path));
            }
        }
    }

    /** Sign-in checks users.properties and answers a new token, kept for its user; other actions are pages of the folder. */
    private static void entitlements(HttpExchange exchange, Map<String, String> params) throws IOException {
        String action = params.getOrDefault("do", params.getOrDefault("action", "signin_form"));
        if (!action.equals("signin")) {
            sendFile(exchange, root.resolve("entitlements").resolve(action + ".html").normalize());
            return;
        }
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(root.resolve("users.properties").toFile())) {
            users.load(in);
        }
        String password = users.getProperty(params.getOrDefault("username", ""));
        if (password != null && password.equals(params.get("password"))) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, params.get("username"));
            send(exchange, 200, json("token", token));
        } else {
            send(exchange, 401, json("error", "Wrong username or password"));
        }
    }

    /** Ids of the items whose text files hold the query, ignoring case. */
    private static void search(HttpExchange exchange, Path items, String query) throws IOException {
        List<String> ids = new ArrayList<>();
        try (Stream<Path> files = Files.walk(items)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().matches(".*\\.(xml|html|txt)"))::iterator) {
                String id = items.relativize(file).getName(0).toString().replaceFirst("\\..*", "");
                if (!ids.contains(id) && Files.readString(file).toLowerCase().contains(query.toLowerCase())) {
                    ids.add(id);
                }
            }
        }
        String list = ids.stream().map(PlatformServer::quote).collect(Collectors.joining(","));
        send(exchange, 200, ("{\"contentItemIds\":[" + list + "]}").getBytes(StandardCharsets.UTF_8));
    }

    /** A file as it is (project.json with this server's address), a folder as a zip. */
    private static void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (!file.startsWith(root) || !Files.exists(file)) {
            send(exchange, 404, json("error", "Not found: " + root.relativize(file)));
        } else if (Files.isDirectory(file)) {
            send(exchange, 200, zip(file));
        } else if (file.getFileName().toString().equals("project.json")) {
            send(exchange, 200, Files.readString(file).replace("$SERVER", url).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, Files.readAllBytes(file));
        }
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                ZipEntry entry = new ZipEntry(folder.relativize(file).toString().replace('\\', '/'));
                entry.setTime(file.toFile().lastModified());
                zip.putNextEntry(entry);
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A 200 carries an ETag of its bytes, and is a 304 when the client already holds them. */
    private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
        if (code == 200) {
            String etag;
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
                etag = "\"" + String.format("%064x", new java.math.BigInteger(1, digest)).substring(0, 16) + "\"";
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("ETag", etag);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
        }
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        exchange.getResponseBody().write(data);
    }

    private static byte[] json(String key, String value) {
        return ("{" + quote(key) + ":" + quote(value) + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }
}
