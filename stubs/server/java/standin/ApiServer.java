// Stand-in for the app's backend: the signed JSON API that Asycn calls, served over HTTP on loopback at /api.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers GET (form-encoded query) and POST (JSON body, or form body) alike: checks app_key and the
 * sign exactly as Asycn computes it, renews unknown app_sessions with EGG0201, then calls the method
 * registered under the request's name. Usage: {@code ApiServer s = ApiServer.start(18080); ... s.stop();}
 * or {@code new ApiServer(store).register("x.y", fields -> ...).listen(port)}.
 */
public class ApiServer {
    public static final String APP_KEY = "cfkey";
    public static final String APP_SECRET = "cfsecret0123456789";
    public static final int DEFAULT_PORT = 18080;
    public static final String OK = "AAAAAAA";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final boolean QUIET = Boolean.getBoolean("standin.quiet");

    /** The secret signs are checked against; a test sets another to see a sign refused. */
    public volatile String secret = APP_SECRET;
    private final Store store;
    private final Map<String, Method> methods = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    /** A server over a fresh Store read from the data folder; not listening yet. */
    public ApiServer() {
        this(new Store());
    }

    /** A server over the given store, with every method group registered; not listening yet. */
    public ApiServer(Store store) {
        this.store = store;
        ConfigMethods.register(this);
        NoticeMethods.register(this);
        UserMethods.register(this);
        PeopleMethods.register(this);
        TrendMethods.register(this);
        ProjMethods.register(this);
        ActMethods.register(this);
        BpMethods.register(this);
        ChatMethods.register(this);
    }

    /** Creates a server with a fresh Store and listens on 127.0.0.1:port (0 = any free port, see port()). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer().listen(port);
    }

    public ApiServer listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api", this::handle);
        http.createContext("/files/", this::file);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-api");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        store.baseUrl = "http://127.0.0.1:" + port();
        store.push = new PushServer(PushServer.PORT);
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The endpoint for url.properties' _URL. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/api";
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (store.push != null) store.push.stop();
        store.push = null;
        if (pool != null) pool.shutdownNow();
        http = null;
        pool = null;
    }

    /** Adds or replaces a method; returns this for chaining. */
    public ApiServer register(String name, Method method) {
        methods.put(name, method);
        return this;
    }

    public Store store() {
        return store;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        JsonObject reply;
        try {
            readParams(ex, p);
            reply = answer(p);
        } catch (ApiError e) {
            reply = envelope(e.code, e.getMessage(), new JsonObject());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope("EGG0500", "服务器内部错误", new JsonObject());
        }
        if (!QUIET) {
            String f = String.valueOf(p.get("fields"));
            System.out.println("[standin] " + ex.getRequestMethod() + " " + p.get("method") + " "
                    + (f.length() > 300 ? f.substring(0, 300) + "…" : f) + " -> " + reply.get("errcode").getAsString());
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(Map<String, String> p) throws ApiError {
        String name = p.get("method"), sign = p.get("sign");
        if (name == null || sign == null) throw new ApiError("EGG0103", "缺少必要参数");
        if (!APP_KEY.equals(p.get("app_key"))) throw new ApiError("EGG0102", "app_key无效");
        if (!sign.equalsIgnoreCase(sign(p))) throw new ApiError("EGG0101", "签名错误");
        if (!store.hasSession(p.get("app_session"))) {
            JsonObject data = new JsonObject();
            data.addProperty("app_session", store.newSession());
            return envelope("EGG0201", "会话已失效，请重试", data);
        }
        Method method = methods.get(name);
        if (method == null) throw new ApiError("EGG0104", "不支持的接口：" + name);
        JsonObject fields = parseFields(p.get("fields"));
        String userSession = Store.str(fields, "user_session");
        if (!userSession.isEmpty() && !store.userSessions.containsKey(userSession)) {
            throw new ApiError("EGG0204", "登录已失效，请重新登录");
        }
        Object data;
        synchronized (store) {
            data = method.call(fields);
        }
        return envelope(OK, "成功", data == null ? new JsonObject()
                : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
    }

    /** Serves a file kept by Store.saveFile. */
    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        java.nio.file.Path f = store.filesDir == null || name.contains("/") ? null : store.filesDir.resolve(name);
        if (f == null || !java.nio.file.Files.exists(f)) {
            ex.sendResponseHeaders(404, -1);
        } else {
            byte[] body = java.nio.file.Files.readAllBytes(f);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** Query string, then the body: a JSON object (fields as a string inside) or a form. */
    private static void readParams(HttpExchange ex, Map<String, String> p) throws ApiError, IOException {
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException e) {
                throw new ApiError("EGG0105", "请求格式错误");
            }
        } else {
            parseForm(body, p);
        }
    }

    private static void parseForm(String form, Map<String, String> p) throws ApiError {
        if (form == null || form.isEmpty()) return;
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new ApiError("EGG0105", "请求格式错误");
        }
    }

    private static JsonObject parseFields(String fields) throws ApiError {
        if (fields == null || fields.trim().isEmpty()) return new JsonObject();
        try {
            return JsonParser.parseString(fields).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError("EGG0105", "参数格式错误");
        }
    }

    /** The sign Asycn sends: lower(md5hex(upper(md5hex(base)))), over the values as received. */
    String sign(Map<String, String> p) {
        StringBuilder base = new StringBuilder(secret);
        for (String k : new String[] {"app_key", "app_session", "app_version", "fields", "format", "method",
                "sign_method", "timestamp", "version"}) {
            base.append(k).append(p.getOrDefault(k, ""));
        }
        base.append(secret);
        return md5(md5(base.toString()).toUpperCase());
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject envelope(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    /** Runs alone: port from args[0] (default 18080), data folder from -Dstandin.data or the working directory. */
    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[standin] API at " + server.url() + " (data " + server.store().dataDir + ")");
    }
}
