// Stand-in for the app's backend: the shared in-memory data, seeded from the files in stubs/server/data.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Everything the server knows while it runs. Method groups add their tables here as fields.
 * ApiServer runs every method call while holding this object's lock, so tables need no locking of their own.
 */
public class Store {
    /** Folder of the data files: system property standin.data, else stubs/server/data under the working directory. */
    public final Path dataDir;
    /** config.json: the seven option tables, each an array of {id, name[, user_type]}. */
    public final JsonObject config;
    /** city.json: an array of {city_id, city_name}. */
    public final JsonArray cities;

    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public Store() {
        this(Paths.get(System.getProperty("standin.data", "stubs/server/data")));
    }

    public Store(Path dataDir) {
        this.dataDir = dataDir.toAbsolutePath();
        config = readJson("config.json").getAsJsonObject();
        cities = readJson("city.json").getAsJsonArray();
    }

    /** Parses a data file (UTF-8 JSON) from dataDir. */
    public JsonElement readJson(String name) {
        Path file = dataDir.resolve(name);
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in data file unreadable: " + file, e);
        }
    }

    /** Issues a new app_session, accepted from then on. */
    public String newSession() {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.add(s);
        return s;
    }

    public boolean hasSession(String appSession) {
        return appSession != null && sessions.contains(appSession);
    }

    /** Name of option id in a config table (e.g. "investment_area", 3), or "" when there is none. */
    public String optionName(String table, Object id) {
        if (id == null || id instanceof JsonNull || !config.has(table)) return "";
        String key = (id instanceof JsonElement ? ((JsonElement) id).getAsString() : String.valueOf(id)).trim();
        for (JsonElement e : config.getAsJsonArray(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(key)) return o.get("name").getAsString();
        }
        return "";
    }

    /** Current time as replies give times: "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
