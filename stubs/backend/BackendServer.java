// Part of the back end stand-in (the real back end is a PHP application that can't be had).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import org.json.JSONObject;

/** HTTP server on 127.0.0.1: decodes form fields, checks the login token, dispatches to Routes, serves stored files (GET index.php/files/NAME). */
public class BackendServer {
    public static final String LOGIN_PATH = "welcome/loginapi";

    private final HttpServer http;
    private final Store store;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    public static BackendServer start(int port, Store store) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer server = new BackendServer(http, store);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return server;
    }

    /** Starts a server with every concern registered, seeded from seedPath. */
    public static BackendServer startAll(int port, String seedPath) throws Exception {
        Store store = Store.load(seedPath);
        BackendServer server = start(port, store);
        AuthApi.register(server, store);
        SetupApi.register(server, store);
        VoucherApi.register(server, store);
        OrderApi.register(server, store);
        LedgerApi.register(server, store);
        ReportApi.register(server, store);
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seedPath = args.length > 1 ? args[1] : "stubs/seed.json";
        BackendServer server = startAll(port, seedPath);
        System.out.println(server.baseUrl());
        System.out.flush();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/index.php/";
    }

    /** The app downloads BASE_URL + the url the back end replies, so a file's url is relative to baseUrl(). */
    public String fileUrl(String name) {
        return "files/" + name;
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    private static String normalize(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        while (p.startsWith("/")) p = p.substring(1);
        if (p.startsWith("index.php/")) p = p.substring("index.php/".length());
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private void handle(HttpExchange ex) {
        try {
            String rawPath = ex.getRequestURI().getPath();
            if (normalize(rawPath).startsWith("files/")) {
                serveFile(ex, rawPath.substring(rawPath.indexOf("/files/") + "/files/".length()));
                return;
            }
            Map<String, String> params = new HashMap<>();
            decode(ex.getRequestURI().getRawQuery(), params);
            decode(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            String path = normalize(rawPath);
            Route route = routes.get(path);
            if (!path.equals(LOGIN_PATH) && store.user(params.get("token")) == null) {
                reply(ex, 401, message("Session expired, please log in again"));
                return;
            }
            if (route == null) {
                reply(ex, 404, message("No such route: " + path));
                return;
            }
            Object result = route.handle(params);
            reply(ex, 200, String.valueOf(result));
        } catch (ApiError e) {
            reply(ex, e.status, message(e.getMessage()));
        } catch (Exception e) {
            reply(ex, 500, message(e.getMessage() != null ? e.getMessage() : String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) {
        String decoded = URLDecoder.decode(name, StandardCharsets.UTF_8);
        byte[] data = store.file(decoded);
        if (data == null) {
            reply(ex, 404, message("No such file: " + decoded));
            return;
        }
        String type = store.fileType(decoded);
        send(ex, 200, type == null ? "application/octet-stream" : type, data);
    }

    private static void decode(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String message(String text) {
        try {
            return new JSONObject().put("message", text).toString();
        } catch (Exception e) {
            return "{\"message\":\"error\"}";
        }
    }

    private static void reply(HttpExchange ex, int status, String json) {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (java.io.IOException e) {
            // client went away
        }
    }
}
