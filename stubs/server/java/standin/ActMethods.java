// Stand-in for the app's backend: the act methods (activities, applying, comments).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ActMethods {
    private static final long DAY = 24 * 3600 * 1000L;
    /** The day filter of the search, "1".."5": 三日内, 一周内, 半月内, 一月内, 一月后, as days from now. */
    private static final int[] DAYS = {0, 3, 7, 15, 30};
    /** The operators' account the activities' feed items come from: below 200000, so a tap on its avatar opens the activity. */
    private static final int OPERATOR = 100000;

    private ActMethods() {
    }

    static void register(ApiServer server) {
        Store store = server.store();
        // The operators make the activities: they come from act.json.
        for (JsonElement act : store.readJson("act.json").getAsJsonArray()) {
            addAct(store, act.getAsJsonObject());
        }
        // When each applicant ("user>act") applied, in order.
        Map<String, String> applied = new LinkedHashMap<>();
        // Type A: the search, with its filters (is_fee 1 paid, 0 free); type B: the activities viewed_user_id applied to.
        server.register("act.get_list", fields -> {
            int viewer = Store.intOf(fields, "viewed_user_id"), day = Store.intOf(fields, "day");
            boolean joined = Store.str(fields, "type").equals("B");
            String city = Store.str(fields, "city"), area = Store.str(fields, "investment_area"), fee = Store.str(fields, "is_fee");
            List<JsonObject> list = new ArrayList<>();
            for (int i = store.acts.size() - 1; i >= 0; i--) {
                JsonObject a = store.acts.get(i);
                long start = Store.millis(a.get("start_time").getAsString()) - System.currentTimeMillis();
                boolean shown = joined ? store.actApplies.contains(viewer + ">" + a.get("act_id").getAsInt())
                        : (city.isEmpty() || city.equals(a.get("city").getAsString()))
                        && (area.isEmpty() || area.equals(a.get("area").getAsString()))
                        && (fee.isEmpty() || (fee.equals("1") ? a.get("charge").getAsInt() > 0 : fee.equals("0") && a.get("charge").getAsInt() == 0))
                        && (day < 1 || day > 5 || (day == 5 ? start >= DAYS[4] * DAY : start >= 0 && start < DAYS[day] * DAY));
                if (shown) list.add(act(store, a, viewer));
            }
            return Store.page(list, fields);
        });
        server.register("act.get", fields -> act(store, find(store, Store.intOf(fields, "act_id")), Store.intOf(fields, "user_id")));
        // Once per user.
        server.register("act.apply", fields -> {
            int userId = Store.intOf(fields, "user_id");
            JsonObject a = find(store, Store.intOf(fields, "act_id"));
            store.user(userId);
            String key = userId + ">" + a.get("act_id").getAsInt();
            if (!store.actApplies.add(key)) throw new ApiError("EGG0502", "你已经报名了");
            applied.put(key, Store.now());
            a.addProperty("apply_count", a.get("apply_count").getAsInt() + 1);
            return null;
        });
        server.register("act.apply_list", fields -> {
            int id = find(store, Store.intOf(fields, "act_id")).get("act_id").getAsInt();
            List<JsonObject> list = new ArrayList<>();
            for (String key : store.actApplies) {
                String[] ids = key.split(">");
                JsonObject record = store.users.get(Integer.parseInt(ids[0]));
                if (Integer.parseInt(ids[1]) != id || record == null) continue;
                JsonObject u = record.getAsJsonObject("user");
                JsonObject o = new JsonObject();
                o.addProperty("act_id", id);
                o.addProperty("user_id", u.get("user_id").getAsInt());
                o.addProperty("nick_name", u.get("nick_name").getAsString());
                o.addProperty("user_type", u.get("user_type").getAsInt());
                o.addProperty("user_image", u.get("user_image").getAsString());
                o.addProperty("create_time", applied.getOrDefault(key, Store.now()));
                o.addProperty("space_time", Store.spaceTime(o.get("create_time").getAsString()));
                list.add(o);
            }
            list.sort((x, y) -> y.get("create_time").getAsString().compareTo(x.get("create_time").getAsString()));
            return Store.page(list, fields);
        });
        // A comment or reply; a C notice (trend_type D) to the one replied to.
        server.register("act.comt", fields -> {
            int userId = Store.intOf(fields, "comt_user_id"), back = Store.intOf(fields, "back_user_id");
            JsonObject a = find(store, Store.intOf(fields, "act_id"));
            JsonObject c = ProjMethods.addComment(store, store.actComments, a, "act_id", fields);
            if (store.users.containsKey(back) && back != userId) {
                JsonObject values = store.actor(userId);
                values.addProperty("trend_type", "D");
                values.addProperty("related1", a.get("act_id").getAsInt());
                values.addProperty("related4", a.get("act_subject").getAsString());
                values.addProperty("notice_content", c.get("contents").getAsString());
                values.addProperty("notice_url", a.get("act_image").getAsString());
                store.notify(back, "C", userId, values);
            }
            return null;
        });
        server.register("act.comt_list", fields -> {
            int id = Store.intOf(fields, "act_id");
            List<JsonObject> list = new ArrayList<>();
            for (int i = store.actComments.size() - 1; i >= 0; i--) {
                if (store.actComments.get(i).get("act_id").getAsInt() == id) list.add(ProjMethods.comment(store, store.actComments.get(i)));
            }
            return Store.page(list, fields);
        });
    }

    /**
     * Adds an activity (the keys of act.get but the viewer's is_applyed and is_flowed: act_subject,
     * act_image, start_time, end_time, act_position, charge, act_details, city, area), numbering it
     * and starting its counts at 0 and its create_time at now where it has none; puts its feed item
     * (type D, from the operators' account) into the trends, as 推荐 (scence_type C) when the activity
     * has "recommended": true.
     */
    public static JsonObject addAct(Store store, JsonObject act) {
        int id = 0;
        for (JsonObject o : store.acts) id = Math.max(id, o.get("act_id").getAsInt());
        if (!act.has("act_id")) act.addProperty("act_id", id + 1);
        for (String k : new String[] {"apply_count", "share_count", "comt_count", "flow_count", "charge"}) {
            if (!act.has(k)) act.addProperty(k, 0);
        }
        if (!act.has("create_time")) act.addProperty("create_time", Store.now());
        JsonElement recommended = act.remove("recommended");
        store.acts.add(act);

        JsonObject t = new JsonObject();
        int trendId = 0;
        for (JsonObject o : store.trends) trendId = Math.max(trendId, o.get("trend_id").getAsInt());
        t.addProperty("id", trendId + 1);
        t.addProperty("trend_id", trendId + 1);
        t.addProperty("trend_type", "D");
        t.addProperty("scence_type", recommended != null && recommended.getAsBoolean() ? "C" : "");
        t.addProperty("is_praised", false);
        t.addProperty("praise_count", 0);
        t.addProperty("comt_count", 0);
        for (String k : new String[] {"trend_content", "ctry", "position", "proj_area", "df_p_img", "df_p_name", "user_image", "related3", "related6", "related7"}) {
            t.addProperty(k, "");
        }
        t.addProperty("df_p_id", 0);
        t.addProperty("create_time", act.get("create_time").getAsString());
        t.addProperty("space_time", "刚刚");
        t.addProperty("user_id", OPERATOR);
        t.addProperty("nick_name", "官方活动");
        JsonArray links = new JsonArray();
        if (!Store.str(act, "act_image").isEmpty()) links.add(Store.str(act, "act_image"));
        t.add("img_links", links);
        t.add("demand_user_role_text", new JsonArray());
        t.addProperty("related1", act.get("act_id").getAsInt());
        t.addProperty("related2", Store.str(act, "act_subject"));
        t.addProperty("related4", Store.str(act, "act_position"));
        t.addProperty("related5", Store.str(act, "start_time"));
        store.trends.add(t);
        return act;
    }

    private static JsonObject find(Store store, int id) throws ApiError {
        for (JsonObject a : store.acts) {
            if (a.get("act_id").getAsInt() == id) return a;
        }
        throw new ApiError("EGG0501", "活动不存在");
    }

    /** The reply form of an activity, with the viewer's is_applyed. */
    private static JsonObject act(Store store, JsonObject a, int viewer) {
        JsonObject o = a.deepCopy();
        o.addProperty("is_applyed", store.actApplies.contains(viewer + ">" + a.get("act_id").getAsInt()));
        o.addProperty("is_flowed", false);
        return o;
    }
}
