// Stand-in for the crash-report agent's collector: /cpi/crash (crash and start-statistic batches) and /apm (APM data), on loopback.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Keeps every body it receives (gunzipped when sent with Content-Encoding: gzip). /cpi/crash answers
 * {"en":0} for a well-formed batch, a JSON array of {"type":non-empty text,"data":text} items, and
 * {"en":1} for any other body; /apm answers 200. Usage: {@code Collector c = Collector.start(0);
 * ... c.url(), c.apmUrl() ... c.stop();}
 */
public class Collector {
    private final HttpServer http;
    private final List<String> batches = new ArrayList<>();
    private final List<String> apm = new ArrayList<>();

    private Collector(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/cpi/crash", this::crash);
        http.createContext("/apm", this::apm);
        http.start();
    }

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public static Collector start(int port) throws IOException {
        return new Collector(port);
    }

    /** The collector base URL (AgentConfig.Config's); the agent appends /cpi/crash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The full APM URL (Constants.apmUrl). */
    public String apmUrl() {
        return url() + "/apm";
    }

    /** The bodies received at /cpi/crash, oldest first. */
    public synchronized List<String> batches() {
        return new ArrayList<>(batches);
    }

    /** The bodies received at /apm, oldest first. */
    public synchronized List<String> apm() {
        return new ArrayList<>(apm);
    }

    public void stop() {
        http.stop(0);
    }

    private void crash(HttpExchange ex) throws IOException {
        String body = read(ex);
        synchronized (this) {
            batches.add(body);
        }
        byte[] reply = ("{\"en\":" + (wellFormed(body) ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private void apm(HttpExchange ex) throws IOException {
        String body = read(ex);
        synchronized (this) {
            apm.add(body);
        }
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    private static String read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static boolean wellFormed(String body) {
        try {
            JsonElement batch = JsonParser.parseString(body);
            if (!batch.isJsonArray()) return false;
            for (JsonElement e : batch.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (!item.getAsJsonPrimitive("type").isString() || item.get("type").getAsString().isEmpty()
                        || !item.getAsJsonPrimitive("data").isString()) return false;
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
