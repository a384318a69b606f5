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
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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

    /** Users by id: {"user": {the user keys of user.get}, "detail": {its detail keys}, "phone", "pwd"}. */
    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    public int nextUserId = 200000;
    /** user_session -> user id. */
    public final Map<String, Integer> userSessions = new HashMap<>();
    /** Who follows whom, as "fan>followed". */
    public final Set<String> follows = new LinkedHashSet<>();
    /** Every notice made: the 20 keys of a pushed notice, plus "delivered". */
    public final List<JsonObject> notices = new ArrayList<>();
    /** Trends (the Index keys of trend.get_list), with their comments and who praised which ("user>trend"). */
    public final List<JsonObject> trends = new ArrayList<>();
    public final List<JsonObject> trendComments = new ArrayList<>();
    public final Set<String> praises = new HashSet<>();
    /** Projects (the Find keys of proj.get), their comments, and who follows which ("user>proj"). */
    public final List<JsonObject> projects = new ArrayList<>();
    public final List<JsonObject> projComments = new ArrayList<>();
    public final Set<String> projFollows = new HashSet<>();
    /** Activities (made by the operators: seeded from act.json), applicants ("user>act") and comments. */
    public final List<JsonObject> acts = new ArrayList<>();
    public final Set<String> actApplies = new HashSet<>();
    public final List<JsonObject> actComments = new ArrayList<>();
    /** Business plans, and the BPs each user favourited or was sent ("user>bp"). */
    public final List<JsonObject> bps = new ArrayList<>();
    public final Set<String> bpBox = new HashSet<>();

    /** The push socket, and the server's own base URL for the files it serves; set when listening. */
    public PushServer push;
    public String baseUrl = "";
    public Path filesDir;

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

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" time, 0 when it is not one. */
    public static long millis(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = format.parse(time, pos);
        return d == null || pos.getIndex() != time.length() ? 0 : d.getTime();
    }

    /** Relative time as the lists show it: 刚刚, N分钟前, N小时前, N天前, else the date. */
    public static String spaceTime(String createTime) {
        long t = millis(createTime);
        if (t == 0) return createTime;
        long s = (System.currentTimeMillis() - t) / 1000;
        if (s < 60) return "刚刚";
        if (s < 3600) return s / 60 + "分钟前";
        if (s < 86400) return s / 3600 + "小时前";
        if (s < 30 * 86400) return s / 86400 + "天前";
        return createTime.substring(0, 10);
    }

    /** One page of a newest-first list: items created strictly before end_time (when it is a time), then since/size. */
    public static List<JsonObject> page(List<JsonObject> newestFirst, JsonObject fields) {
        String endTime = str(fields, "end_time");
        boolean byTime = millis(endTime) != 0;
        int since = intOf(fields, "since"), size = intOf(fields, "size");
        List<JsonObject> page = new ArrayList<>();
        int index = 0;
        for (JsonObject o : newestFirst) {
            if (byTime && o.get("create_time").getAsString().compareTo(endTime) >= 0) continue;
            if (index++ < since) continue;
            if (size > 0 && page.size() >= size) break;
            page.add(o);
        }
        return page;
    }

    /** Creates a user with every key user.get returns, and returns its record. */
    public JsonObject addUser(String phone, String pwd, String nickName, int userType) {
        int id = nextUserId++;
        JsonObject user = new JsonObject();
        user.addProperty("user_id", id);
        user.addProperty("nick_name", nickName);
        for (String k : new String[] {"user_image", "user_sign", "bgd_image", "user_role", "user_role_text", "last_login_time"}) {
            user.addProperty(k, "");
        }
        user.addProperty("user_type", userType);
        user.addProperty("verify_status", 0);
        user.addProperty("is_followed", false);
        user.addProperty("is_investor_can", true);
        user.addProperty("is_partner_can", true);
        for (String k : new String[] {"view_count", "follow_count", "fans_count", "proj_folwcount", "participate_count",
                "invest_count", "default_bp_id", "bp_id"}) {
            user.addProperty(k, 0);
        }
        JsonObject detail = new JsonObject();
        for (String k : new String[] {"common_area", "work_year", "co_name", "school", "position", "pioneer_state",
                "investment_state", "investment_area", "service_support"}) {
            detail.addProperty(k, "");
        }
        for (String k : new String[] {"investment_state_text", "investment_area_text", "service_support_text"}) {
            detail.add(k, new JsonArray());
        }
        JsonObject record = new JsonObject();
        record.add("user", user);
        record.add("detail", detail);
        record.addProperty("phone", phone);
        record.addProperty("pwd", pwd);
        users.put(id, record);
        return record;
    }

    /** The user's record, or EGG0301 when there is no such user. */
    public JsonObject user(int userId) throws ApiError {
        JsonObject record = users.get(userId);
        if (record == null) throw new ApiError("EGG0301", "用户不存在");
        return record;
    }

    /** Issues a user_session for the user. */
    public String newUserSession(int userId) {
        String s = UUID.randomUUID().toString().replace("-", "");
        userSessions.put(s, userId);
        return s;
    }

    /** A field as an int: ids come as numbers or strings; 0 when absent, empty or not a number. */
    public static int intOf(JsonObject fields, String key) {
        try {
            return Integer.parseInt(str(fields, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A field as a string, "" when absent or null. */
    public static String str(JsonObject fields, String key) {
        JsonElement e = fields.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Makes a notice for a user (notice_type A-E) with the 20 keys a push carries, "values" over the
     * defaults, from the sender send_user_id; pushes it when the user is online (delivered once
     * written), else it waits for user.chat_list type A.
     */
    public JsonObject notify(int recvUserId, String noticeType, int sendUserId, JsonObject values) {
        JsonObject n = new JsonObject();
        n.addProperty("notice_id", notices.size() + 1);
        n.addProperty("recv_user_id", recvUserId);
        n.addProperty("notice_type", noticeType);
        JsonObject sender = users.containsKey(sendUserId) ? users.get(sendUserId).getAsJsonObject("user") : new JsonObject();
        n.addProperty("send_user_id", sendUserId);
        n.addProperty("send_nick_name", sender.has("nick_name") ? sender.get("nick_name").getAsString() : "");
        n.addProperty("send_user_image", sender.has("user_image") ? sender.get("user_image").getAsString() : "");
        for (String k : new String[] {"chat_type", "notice_content", "notice_url", "related2", "related3", "related4",
                "related5", "trend_type"}) {
            n.addProperty(k, "");
        }
        n.addProperty("related1", 0);
        n.addProperty("related6", 0);
        n.addProperty("is_receive", false);
        n.addProperty("is_read", false);
        n.addProperty("is_pushed", false);
        n.addProperty("create_time", now());
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            n.add(e.getKey(), e.getValue());
        }
        notices.add(n);
        if (push != null) push.send(recvUserId, n, this);
        return n;
    }

    /** Notice values naming the user who acted: related2 nick name, related3 picture, related6 id. */
    public JsonObject actor(int userId) {
        JsonObject u = users.get(userId).getAsJsonObject("user");
        JsonObject values = new JsonObject();
        values.addProperty("related2", u.get("nick_name").getAsString());
        values.addProperty("related3", u.get("user_image").getAsString());
        values.addProperty("related6", userId);
        return values;
    }

    /** Keeps an uploaded file and returns the URL the server serves it at. */
    public String saveFile(byte[] data, String ext) {
        try {
            if (filesDir == null) filesDir = Files.createTempDirectory("standin-files");
            String name = UUID.randomUUID().toString().replace("-", "") + "." + ext;
            Files.write(filesDir.resolve(name), data);
            return baseUrl + "/files/" + name;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last verification code sms.send made for each phone: {"type", "sms_key", "code"}, until it is used. */
    public final Map<String, JsonObject> sms = new HashMap<>();

    /**
     * An activity the operators publish: kept in acts, and a B notice about it to every user (from the
     * system account 0).
     */
    public void publishAct(JsonObject act) {
        ActMethods.addAct(this, act);
        for (int userId : users.keySet()) {
            JsonObject values = new JsonObject();
            values.addProperty("notice_content", "有新活动了");
            values.addProperty("related1", intOf(act, "act_id"));
            values.addProperty("related2", str(act, "act_subject"));
            values.addProperty("related4", str(act, "act_position"));
            values.addProperty("related5", str(act, "start_time"));
            values.addProperty("notice_url", str(act, "act_image"));
            notify(userId, "B", 0, values);
        }
    }
}
