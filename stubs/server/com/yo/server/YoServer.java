// Part of the stand-in for Yo's backend server: the HTTP plumbing, the route table and the object (OSS) store.
package com.yo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Yo's backend, in memory, on 127.0.0.1.
 * <ul>
 * <li>POST /json/... with a JSON body: the route of that path answers a JSON object with errorCode.
 * The session is the JSESSIONID cookie (= the seId that login/reg answered).</li>
 * <li>POST /push/... the same way: the push service that the JPush stand-in asks (PushRoutes).</li>
 * <li>PUT /&lt;bucket&gt;/&lt;key...&gt; stores an object; GET serves it back (OSS style suffixes
 * such as "@!style185w185h" serve the object itself).</li>
 * </ul>
 */
public final class YoServer {

    /** Answers one /json/... request. Runs holding the State's lock. */
    public interface Handler {
        JsonObject handle(Call call);
    }

    /** The route groups; a new group is one more entry here (its install registers its paths). */
    private static final List<Consumer<YoServer>> GROUPS = List.of(
            UserRoutes::install,
            EventRoutes::install,
            FeedRoutes::install,
            ClipRoutes::install,
            ProductRoutes::install,
            SocialRoutes::install,
            PushRoutes::install);

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    private record StoredObject(byte[] bytes, String contentType) {
    }

    private YoServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = new State("http://127.0.0.1:" + http.getAddress().getPort());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "yo-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with every route group installed. */
    public static YoServer start(int port) {
        try {
            YoServer server = new YoServer(port);
            try {
                GROUPS.forEach(group -> group.accept(server));
            } catch (RuntimeException e) {
                server.stop();
                throw e;
            }
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the Yo server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:8080" */
    public String url() {
        return state.baseUrl;
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Stores an object as if uploaded under key (served at state().objectUrl(key)). */
    public void putObject(String key, byte[] bytes, String contentType) {
        objects.put(State.BUCKET + "/" + key, new StoredObject(bytes, contentType));
    }

    /** Adds a route; a path may be registered only once. */
    public void route(String path, Handler handler) {
        if (routes.putIfAbsent(path, handler) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        YoServer server = start(port);
        System.out.println("Yo server listening on " + server.url());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/json/") || path.startsWith("/push/")) {
                serveJson(ex, path);
            } else {
                serveObject(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveJson(HttpExchange ex, String path) throws IOException {
        Handler handler = routes.get(path);
        if (handler == null) {
            send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer;
        JsonObject body = parse(ex.getRequestBody().readAllBytes());
        if (body == null) {
            answer = Call.error(Codes.BAD_REQUEST);
        } else {
            String seId = sessionCookie(ex);
            synchronized (state) {
                State.Session s = state.session(seId);
                Call call = new Call(body, seId, s == null ? null : state.user(s.userId));
                try {
                    answer = handler.handle(call);
                } catch (Call.Fail f) {
                    answer = Call.error(f.code);
                }
                answer = answer == null ? Call.ok() : answer;
            }
        }
        send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The body as a JSON object ({} when empty), or null when it is not one. */
    private static JsonObject parse(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The JSESSIONID cookie value, or null. */
    private static String sessionCookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith("JSESSIONID=")) {
                    return p.substring("JSESSIONID=".length()).trim();
                }
            }
        }
        return null;
    }

    // ---- object store ----

    private void serveObject(HttpExchange ex, String path) throws IOException {
        String key = path.startsWith("/") ? path.substring(1) : path;
        int slash = key.indexOf('/');
        if (slash <= 0 || slash == key.length() - 1) {
            send(ex, 404, "text/plain", "no object".getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (ex.getRequestMethod()) {
            case "PUT" -> {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || type.isEmpty() || "raw/binary".equals(type)) {
                    type = URLConnection.guessContentTypeFromName(key);
                }
                objects.put(key, new StoredObject(ex.getRequestBody().readAllBytes(),
                        type == null ? "application/octet-stream" : type));
                send(ex, 200, null, new byte[0]);
            }
            case "GET", "HEAD" -> {
                StoredObject o = objects.get(key);
                int style = key.indexOf("@!");
                // The part from "@!" on only picks the stored object here, and its bytes come back
                // unchanged; OSS would answer with the image processed by that named style.
                if (o == null && style > 0) {
                    o = objects.get(key.substring(0, style));
                }
                if (o == null) {
                    send(ex, 404, "text/plain", "no object".getBytes(StandardCharsets.UTF_8));
                } else if ("HEAD".equals(ex.getRequestMethod())) {
                    ex.getResponseHeaders().set("Content-Type", o.contentType());
                    ex.sendResponseHeaders(200, -1);
                } else {
                    send(ex, 200, o.contentType(), o.bytes());
                }
            }
            default -> send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
