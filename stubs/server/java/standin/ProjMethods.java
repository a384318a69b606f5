// Stand-in for the app's backend: the proj methods (projects, their comments and follows).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class ProjMethods {
    /** The Find keys a project record keeps (the viewer's is_followed and the owner's nick_name, user_image, fans_count are added per reply). */
    static final String[] TEXT_KEYS = {"start_time", "act_subject", "act_image", "proj_name", "proj_logo", "proj_image",
            "proj_sign", "core_advantage", "city", "proj_grogress", "proj_grogress_text", "proj_area", "proj_area_text",
            "user_role", "andstore", "appstore", "website", "wechatid", "weibosite"};
    static final String[] NUMBER_KEYS = {"id", "act_id", "apply_count", "bp_id", "proj_id", "finc_amount", "amount",
            "follow_count", "comt_count", "user_id"};

    private ProjMethods() {
    }

    static void register(ApiServer server) {
        Store store = server.store();
        // Search (type A without view_user_id), a user's projects (type A) or the projects a user follows (type B).
        server.register("proj.get_list", fields -> {
            int viewer = Store.intOf(fields, "user_id"), owner = Store.intOf(fields, "view_user_id");
            boolean followed = Store.str(fields, "type").equals("B");
            String city = Store.str(fields, "city");
            String area = Store.str(fields, "proj_area"), stage = Store.str(fields, "proj_grogress");
            int from = Store.intOf(fields, "finc_amount_start"), to = Store.intOf(fields, "finc_amount_end");
            List<JsonObject> list = new ArrayList<>();
            for (int i = store.projects.size() - 1; i >= 0; i--) {
                JsonObject p = store.projects.get(i);
                int amount = p.get("finc_amount").getAsInt();
                boolean shown = followed ? store.projFollows.contains((owner != 0 ? owner : viewer) + ">" + p.get("proj_id").getAsInt())
                        : owner != 0 ? p.get("user_id").getAsInt() == owner
                        : (city.isEmpty() || city.equals(p.get("city").getAsString()))
                        && (area.isEmpty() || area.equals(p.get("proj_area_text").getAsString()))
                        && (stage.isEmpty() || stage.equals(p.get("proj_grogress_text").getAsString()))
                        && (from == 0 || amount > from) && (to == 0 || amount <= to);
                if (shown) list.add(find(store, p, viewer));
            }
            return Store.page(list, fields);
        });
        // One project with its links, team (partner, the owner as is_self) and progress.
        server.register("proj.get", fields -> {
            JsonObject p = project(store, Store.intOf(fields, "proj_id"));
            JsonObject data = find(store, p, Store.intOf(fields, "user_id"));
            JsonArray partner = new JsonArray();
            partner.add(partner(store, p.get("user_id").getAsInt(), true));
            for (JsonElement member : p.getAsJsonArray("partner")) {
                if (store.users.containsKey(member.getAsInt())) partner.add(partner(store, member.getAsInt(), false));
            }
            data.add("partner", partner);
            data.add("progress", p.getAsJsonArray("progress").deepCopy());
            return data;
        });
        server.register("proj.add", fields -> {
            store.user(Store.intOf(fields, "user_id"));
            JsonObject data = new JsonObject();
            data.addProperty("proj_id", addProject(store, Store.intOf(fields, "user_id"), fields).get("proj_id").getAsInt());
            return data;
        });
        // Changes the given keys of the user's own project.
        server.register("proj.modify", fields -> {
            JsonObject p = owned(store, fields);
            set(store, p, fields);
            for (JsonObject t : store.trends) {
                if (t.get("trend_type").getAsString().equals("A") && !Store.str(t, "scence_type").equals("B")
                        && t.get("related1").getAsInt() == p.get("proj_id").getAsInt()) feed(t, p);
            }
            return null;
        });
        // Removes the user's own project with its follows and comments, and its feed item.
        server.register("proj.remove", fields -> {
            JsonObject p = owned(store, fields);
            int id = p.get("proj_id").getAsInt();
            store.projects.remove(p);
            store.projFollows.removeIf(f -> f.endsWith(">" + id));
            store.projComments.removeIf(c -> c.get("proj_id").getAsInt() == id);
            store.trends.removeIf(t -> t.get("trend_type").getAsString().equals("A") && t.get("related1").getAsInt() == id);
            return null;
        });
        // type_flow A follows (a D notice to the owner), B unfollows.
        server.register("proj.flow", fields -> {
            int userId = Store.intOf(fields, "user_id");
            JsonObject p = project(store, Store.intOf(fields, "proj_id"));
            String key = userId + ">" + p.get("proj_id").getAsInt();
            if (Store.str(fields, "type_flow").equals("A") ? store.projFollows.add(key) : store.projFollows.remove(key)) {
                int step = store.projFollows.contains(key) ? 1 : -1;
                p.addProperty("follow_count", p.get("follow_count").getAsInt() + step);
                if (step > 0 && userId != p.get("user_id").getAsInt()) {
                    JsonObject values = actor(store, userId, p);
                    values.addProperty("notice_content", "关注了你的项目");
                    store.notify(p.get("user_id").getAsInt(), "D", userId, values);
                }
            }
            return null;
        });
        // A comment or reply; a C notice to the owner and to the one replied to.
        server.register("proj.comt", fields -> {
            int userId = Store.intOf(fields, "comt_user_id"), back = Store.intOf(fields, "back_user_id");
            JsonObject p = project(store, Store.intOf(fields, "proj_id"));
            JsonObject c = addComment(store, store.projComments, p, "proj_id", fields);
            int owner = p.get("user_id").getAsInt();
            for (int recv : back == owner ? new int[] {owner} : new int[] {owner, back}) {
                if (store.users.containsKey(recv) && recv != userId) {
                    JsonObject values = actor(store, userId, p);
                    values.addProperty("notice_content", c.get("contents").getAsString());
                    store.notify(recv, "C", userId, values);
                }
            }
            return null;
        });
        server.register("proj.comt_list", fields -> {
            int id = Store.intOf(fields, "proj_id");
            List<JsonObject> list = new ArrayList<>();
            for (int i = store.projComments.size() - 1; i >= 0; i--) {
                JsonObject c = store.projComments.get(i);
                if (c.get("proj_id").getAsInt() == id) {
                    JsonObject o = comment(store, c);
                    o.addProperty("trend_id", 0);
                    list.add(o);
                }
            }
            return Store.page(list, fields);
        });
    }

    /**
     * Stores a new project of the user from the keys proj.add takes (proj_name, proj_logo as base64 JPEG,
     * proj_sign, core_advantage, city, proj_grogress and proj_area as option ids, finc_amount, partner as
     * "id,id"), and puts a feed item of type A for it into the trends.
     */
    public static JsonObject addProject(Store store, int userId, JsonObject fields) {
        JsonObject p = new JsonObject();
        for (String k : TEXT_KEYS) p.addProperty(k, "");
        for (String k : NUMBER_KEYS) p.addProperty(k, 0);
        int id = 0;
        for (JsonObject o : store.projects) id = Math.max(id, o.get("proj_id").getAsInt());
        p.addProperty("proj_id", id + 1);
        p.addProperty("id", id + 1);
        p.addProperty("user_id", userId);
        p.add("user_role_text", new JsonArray());
        p.addProperty("is_can_viewbp", true);
        p.add("partner", new JsonArray());
        p.add("progress", new JsonArray());
        p.addProperty("create_time", Store.now());
        set(store, p, fields);
        store.projects.add(p);

        JsonObject t = new JsonObject();
        int trendId = 0;
        for (JsonObject o : store.trends) trendId = Math.max(trendId, o.get("trend_id").getAsInt());
        t.addProperty("id", trendId + 1);
        t.addProperty("trend_id", trendId + 1);
        t.addProperty("trend_type", "A");
        t.addProperty("is_praised", false);
        t.addProperty("praise_count", 0);
        t.addProperty("comt_count", 0);
        for (String k : new String[] {"trend_content", "scence_type", "ctry", "position", "proj_area", "df_p_img", "df_p_name", "related5"}) {
            t.addProperty(k, "");
        }
        t.addProperty("df_p_id", 0);
        t.addProperty("create_time", p.get("create_time").getAsString());
        t.addProperty("space_time", "刚刚");
        JsonObject owner = store.users.containsKey(userId) ? store.users.get(userId).getAsJsonObject("user") : new JsonObject();
        t.addProperty("user_id", userId);
        t.addProperty("nick_name", owner.has("nick_name") ? owner.get("nick_name").getAsString() : "");
        t.addProperty("user_image", owner.has("user_image") ? owner.get("user_image").getAsString() : "");
        t.add("demand_user_role_text", new JsonArray());
        t.addProperty("related1", p.get("proj_id").getAsInt());
        feed(t, p);
        store.trends.add(t);
        return p;
    }

    /** Copies the project's logo, name, sign, stage and area, amount and city into its feed item. */
    private static void feed(JsonObject t, JsonObject p) {
        JsonArray links = new JsonArray();
        if (!p.get("proj_logo").getAsString().isEmpty()) links.add(p.get("proj_logo").getAsString());
        t.add("img_links", links);
        t.addProperty("related2", p.get("proj_name").getAsString());
        t.addProperty("related3", p.get("proj_sign").getAsString());
        t.addProperty("related4", (p.get("proj_grogress_text").getAsString() + " " + p.get("proj_area_text").getAsString()).trim());
        t.addProperty("related6", String.valueOf(p.get("finc_amount").getAsInt()));
        t.addProperty("related7", p.get("city").getAsString());
    }

    /** Writes the keys present in fields into the project record. */
    private static void set(Store store, JsonObject p, JsonObject fields) {
        for (String k : new String[] {"proj_name", "proj_sign", "core_advantage", "city"}) {
            if (fields.has(k)) p.addProperty(k, Store.str(fields, k));
        }
        if (fields.has("finc_amount")) p.addProperty("finc_amount", Store.intOf(fields, "finc_amount"));
        if (fields.has("proj_grogress")) {
            p.addProperty("proj_grogress", Store.str(fields, "proj_grogress"));
            p.addProperty("proj_grogress_text", store.optionName("proj_progress", fields.get("proj_grogress")));
        }
        if (fields.has("proj_area")) {
            p.addProperty("proj_area", Store.str(fields, "proj_area"));
            p.addProperty("proj_area_text", store.optionName("investment_area", fields.get("proj_area")));
        }
        if (!Store.str(fields, "proj_logo").isEmpty()) {
            byte[] jpeg = Base64.getMimeDecoder().decode(Store.str(fields, "proj_logo"));
            p.addProperty("proj_logo", store.saveFile(jpeg, "jpg"));
        }
        if (fields.has("partner")) {
            JsonArray partner = new JsonArray();
            for (String id : Store.str(fields, "partner").split(",")) {
                int member = id.trim().isEmpty() ? 0 : Integer.parseInt(id.trim());
                if (member != 0 && member != p.get("user_id").getAsInt() && !partner.contains(new JsonPrimitive(member))) {
                    partner.add(member);
                }
            }
            p.add("partner", partner);
        }
    }

    private static JsonObject project(Store store, int id) throws ApiError {
        for (JsonObject p : store.projects) {
            if (p.get("proj_id").getAsInt() == id) return p;
        }
        throw new ApiError("EGG0401", "项目不存在");
    }

    /** The project of proj_id if user_id owns it. */
    private static JsonObject owned(Store store, JsonObject fields) throws ApiError {
        JsonObject p = project(store, Store.intOf(fields, "proj_id"));
        if (p.get("user_id").getAsInt() != Store.intOf(fields, "user_id")) throw new ApiError("EGG0402", "这不是你的项目");
        return p;
    }

    /** The reply form of a project: every Find key, with the owner's name and picture and the viewer's is_followed. */
    private static JsonObject find(Store store, JsonObject p, int viewer) {
        JsonObject f = p.deepCopy();
        f.remove("partner");
        f.remove("progress");
        JsonObject owner = store.users.containsKey(p.get("user_id").getAsInt())
                ? store.users.get(p.get("user_id").getAsInt()).getAsJsonObject("user") : null;
        f.addProperty("nick_name", owner == null ? "" : owner.get("nick_name").getAsString());
        f.addProperty("user_image", owner == null ? "" : owner.get("user_image").getAsString());
        f.addProperty("fans_count", owner == null ? 0 : owner.get("fans_count").getAsInt());
        f.addProperty("is_followed", store.projFollows.contains(viewer + ">" + p.get("proj_id").getAsInt()));
        for (JsonObject bp : store.bps) {
            if (bp.has("proj_id") && bp.has("bp_id") && bp.get("proj_id").getAsInt() == p.get("proj_id").getAsInt()) {
                f.addProperty("bp_id", bp.get("bp_id").getAsInt());
            }
        }
        return f;
    }

    private static JsonObject partner(Store store, int userId, boolean self) {
        JsonObject u = store.users.get(userId).getAsJsonObject("user");
        JsonObject o = new JsonObject();
        o.addProperty("is_self", self);
        o.addProperty("user_id", userId);
        o.addProperty("nick_name", u.get("nick_name").getAsString());
        o.addProperty("user_image", u.get("user_image").getAsString());
        o.addProperty("user_role_text", u.get("user_role_text").getAsString());
        return o;
    }

    /** Notice values naming the actor and the project (trend_type A, related1 = proj_id). */
    private static JsonObject actor(Store store, int userId, JsonObject p) {
        JsonObject values = store.actor(userId);
        values.addProperty("trend_type", "A");
        values.addProperty("related1", p.get("proj_id").getAsInt());
        values.addProperty("related4", p.get("proj_name").getAsString());
        values.addProperty("notice_url", p.get("proj_logo").getAsString());
        return values;
    }

    /**
     * Keeps a comment (or reply) on the project or activity, numbered after the last one of the list, and counts it
     * on its target; the commenter must be a user.
     */
    static JsonObject addComment(Store store, List<JsonObject> comments, JsonObject target, String idKey, JsonObject fields) throws ApiError {
        int userId = Store.intOf(fields, "comt_user_id"), back = Store.intOf(fields, "back_user_id");
        store.user(userId);
        JsonObject c = new JsonObject();
        c.addProperty("comt_id", comments.isEmpty() ? 1 : comments.get(comments.size() - 1).get("comt_id").getAsInt() + 1);
        c.addProperty(idKey, target.get(idKey).getAsInt());
        c.addProperty("contents", Store.str(fields, "contents"));
        c.addProperty("comt_user_id", userId);
        c.addProperty("back_user_id", store.users.containsKey(back) ? back : 0);
        c.addProperty("create_time", Store.now());
        comments.add(c);
        target.addProperty("comt_count", target.get("comt_count").getAsInt() + 1);
        return c;
    }

    /** The reply form of a stored comment (Comtlist keys), with the names and pictures of the commenter and the one replied to. */
    static JsonObject comment(Store store, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("back_contents");
        for (String who : new String[] {"comt", "back"}) {
            JsonObject record = store.users.get(c.get(who + "_user_id").getAsInt());
            JsonObject u = record == null ? null : record.getAsJsonObject("user");
            o.addProperty(who + "_nick_name", u == null ? "" : u.get("nick_name").getAsString());
            o.addProperty(who + "_user_image", u == null ? "" : u.get("user_image").getAsString());
        }
        o.addProperty("space_time", Store.spaceTime(c.get("create_time").getAsString()));
        return o;
    }
}
