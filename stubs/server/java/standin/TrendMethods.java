// Stand-in for the app's backend: the trend methods (feed, trend pages, praise, comments, posting, sharing).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

public final class TrendMethods {
    private TrendMethods() {
    }

    static void register(ApiServer server) {
        Store store = server.store();
        // Type A lists every trend, or one author's (view_user_id), of one trend_type when given (share
        // cards left out: those lists show authored items); type B lists the trends of the users
        // user_id follows (the home feed's 关注).
        server.register("trend.get_list", fields -> {
            int viewer = Store.intOf(fields, "user_id"), author = Store.intOf(fields, "view_user_id");
            String trendType = Store.str(fields, "trend_type");
            boolean followed = Store.str(fields, "type").equals("B");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject t : newest(store.trends)) {
                int uid = t.get("user_id").getAsInt();
                if ((author == 0 || uid == author) && (trendType.isEmpty()
                        || trendType.equals(Store.str(t, "trend_type")) && !Store.str(t, "scence_type").equals("B"))
                        && (!followed || store.follows.contains(viewer + ">" + uid))) {
                    found.add(t);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject t : Store.page(found, fields)) {
                list.add(view(store, t, viewer));
            }
            return list;
        });
        server.register("trend.get", fields -> view(store, trend(store, Store.intOf(fields, "trend_id")), Store.intOf(fields, "user_id")));
        // Counted once per user; the author gets a D notice.
        server.register("trend.praise", fields -> {
            JsonObject t = trend(store, Store.intOf(fields, "trend_id"));
            int userId = Store.intOf(fields, "user_id");
            if (userId != 0 && store.praises.add(userId + ">" + t.get("trend_id").getAsInt())) {
                t.addProperty("praise_count", t.get("praise_count").getAsInt() + 1);
                notice(store, t, t.get("user_id").getAsInt(), "D", userId, "赞了你");
            }
            return null;
        });
        // The author, and the user replied to, get a C notice.
        server.register("trend.comt", fields -> {
            JsonObject t = trend(store, Store.intOf(fields, "trend_id"));
            int userId = Store.intOf(fields, "comt_user_id"), backId = Store.intOf(fields, "back_user_id");
            JsonObject u = store.user(userId).getAsJsonObject("user");
            JsonObject c = new JsonObject();
            int comtId = 1;
            for (JsonObject o : store.trendComments) {
                comtId = Math.max(comtId, o.get("comt_id").getAsInt() + 1);
            }
            c.addProperty("comt_id", comtId);
            c.addProperty("trend_id", t.get("trend_id").getAsInt());
            c.addProperty("contents", Store.str(fields, "contents"));
            c.addProperty("comt_user_id", userId);
            c.addProperty("comt_nick_name", u.get("nick_name").getAsString());
            c.addProperty("comt_user_image", u.get("user_image").getAsString());
            JsonObject back = store.users.containsKey(backId) ? store.users.get(backId).getAsJsonObject("user") : null;
            c.addProperty("back_user_id", back == null ? 0 : backId);
            c.addProperty("back_nick_name", back == null ? "" : back.get("nick_name").getAsString());
            c.addProperty("back_user_image", back == null ? "" : back.get("user_image").getAsString());
            c.addProperty("create_time", Store.now());
            c.addProperty("space_time", "刚刚");
            store.trendComments.add(c);
            t.addProperty("comt_count", t.get("comt_count").getAsInt() + 1);
            int author = t.get("user_id").getAsInt();
            notice(store, t, author, "C", userId, Store.str(fields, "contents"));
            if (back != null && backId != author) {
                notice(store, t, backId, "C", userId, Store.str(fields, "contents"));
            }
            return null;
        });
        server.register("trend.comt_list", fields -> {
            int trendId = Store.intOf(fields, "trend_id");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : store.trendComments) {
                if (c.get("trend_id").getAsInt() == trendId) found.add(0, c);
            }
            found.sort(Comparator.comparing((JsonObject c) -> c.get("create_time").getAsString()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject c : Store.page(found, fields)) {
                JsonObject copy = c.deepCopy();
                copy.addProperty("space_time", Store.spaceTime(c.get("create_time").getAsString()));
                list.add(copy);
            }
            return list;
        });
        // Only the author removes a trend; its comments and praises go with it.
        server.register("trend.remove", fields -> {
            JsonObject t = trend(store, Store.intOf(fields, "trend_id"));
            if (t.get("user_id").getAsInt() != Store.intOf(fields, "user_id")) {
                throw new ApiError("EGG0403", "只能删除自己的动态");
            }
            int trendId = t.get("trend_id").getAsInt();
            store.trends.remove(t);
            store.trendComments.removeIf(c -> c.get("trend_id").getAsInt() == trendId);
            store.praises.removeIf(p -> p.endsWith(">" + trendId));
            return null;
        });
        // Recommended: the newest project, activity and recruitment; hot: the tweets most praised
        // and commented.
        server.register("trend.tweet_list", fields -> {
            JsonArray rcmd = new JsonArray();
            if (!store.projects.isEmpty()) {
                JsonObject p = store.projects.get(store.projects.size() - 1);
                rcmd.add(rcmd(rcmd.size() + 1, Store.str(p, "proj_name"), "A", Store.intOf(p, "proj_id"), Store.str(p, "proj_logo")));
            }
            if (!store.acts.isEmpty()) {
                JsonObject a = store.acts.get(store.acts.size() - 1);
                rcmd.add(rcmd(rcmd.size() + 1, Store.str(a, "act_subject"), "D", Store.intOf(a, "act_id"), Store.str(a, "act_image")));
            }
            List<JsonObject> tweets = new ArrayList<>();
            for (JsonObject t : newest(store.trends)) {
                if (!Store.str(t, "scence_type").equals("B")) {
                    if (Store.str(t, "trend_type").equals("B") && rcmd.size() < 3) {
                        rcmd.add(rcmd(rcmd.size() + 1, Store.str(t, "trend_content"), "B", t.get("trend_id").getAsInt(), ""));
                    }
                    if (Store.str(t, "trend_type").equals("C")) tweets.add(t);
                }
            }
            tweets.sort(Comparator.comparing((JsonObject t) -> t.get("praise_count").getAsInt() + t.get("comt_count").getAsInt()).reversed());
            JsonArray tweet = new JsonArray();
            for (JsonObject t : Store.page(tweets, fields)) {
                tweet.add(view(store, t, 0));
            }
            JsonObject data = new JsonObject();
            data.add("rcmd", rcmd);
            data.add("tweet", tweet);
            return data;
        });
        // A tweet (trend_type C: trend_content, img_links as base64 JPEGs) or a recruitment (B:
        // trend_content, demand_user_role ids, related1 = one of the user's projects or 0).
        server.register("trend.add", fields -> {
            int userId = Store.intOf(fields, "user_id");
            String trendType = Store.str(fields, "trend_type");
            if (!trendType.equals("B") && !trendType.equals("C")) throw new ApiError("EGG0402", "动态类型错误");
            JsonObject t = newTrend(store, userId, trendType);
            t.addProperty("trend_content", Store.str(fields, "trend_content"));
            if (fields.has("img_links") && fields.get("img_links").isJsonArray()) {
                for (JsonElement image : fields.getAsJsonArray("img_links")) {
                    t.getAsJsonArray("img_links").add(store.saveFile(Base64.getMimeDecoder().decode(image.getAsString()), "jpg"));
                }
            }
            if (fields.has("demand_user_role") && fields.get("demand_user_role").isJsonArray()) {
                for (JsonElement role : fields.getAsJsonArray("demand_user_role")) {
                    t.getAsJsonArray("demand_user_role_text").add(store.optionName("user_role", role));
                }
            }
            int projId = Store.intOf(fields, "related1");
            for (JsonObject p : store.projects) {
                if (projId != 0 && Store.intOf(p, "proj_id") == projId) {
                    t.addProperty("related1", projId);
                    t.addProperty("related2", Store.str(p, "proj_name"));
                    t.addProperty("related3", Store.str(p, "proj_sign"));
                    if (!Store.str(p, "proj_logo").isEmpty()) t.getAsJsonArray("img_links").add(Store.str(p, "proj_logo"));
                    if (!Store.str(p, "proj_image").isEmpty()) t.getAsJsonArray("img_links").add(Store.str(p, "proj_image"));
                }
            }
            store.trends.add(t);
            JsonObject data = new JsonObject();
            data.addProperty("trend_id", t.get("trend_id").getAsInt());
            return data;
        });
        // Counts the share; scence E puts a share card on the sharer's feed, D sends it to a
        // contact as a chat card (notice E, chat_type E).
        server.register("sys.share", fields -> {
            String scence = Store.str(fields, "scence_type"), msgType = Store.str(fields, "msg_type");
            int msgId = Store.intOf(fields, "msg_id"), sharer = Store.intOf(fields, "share_id");
            if (msgType.equals("A")) {
                for (JsonObject a : store.acts) {
                    if (Store.intOf(a, "act_id") == msgId) a.addProperty("share_count", Store.intOf(a, "share_count") + 1);
                }
            }
            String image = Store.str(fields, "imageurl");
            if (image.equals("null")) image = "";
            String[] types = {"A", "D", "B", "A", "E", "B", "F", "C", "C", "F", "D", "G"};
            String trendType = "";
            for (int i = 0; i < types.length; i += 2) {
                if (types[i].equals(msgType)) trendType = types[i + 1];
            }
            if (scence.equals("E")) {
                JsonObject t = newTrend(store, sharer, trendType);
                t.addProperty("scence_type", "B");
                t.addProperty("trend_content", Store.str(fields, "related1"));
                t.addProperty("related1", msgId);
                t.addProperty("related2", Store.str(fields, "title"));
                t.addProperty("related3", Store.str(fields, "desc"));
                if (!image.isEmpty()) t.getAsJsonArray("img_links").add(image);
                store.trends.add(t);
            } else if (scence.equals("D")) {
                store.user(Store.intOf(fields, "receive_id"));
                JsonObject values = new JsonObject();
                values.addProperty("chat_type", "E");
                values.addProperty("notice_content", Store.str(fields, "title"));
                values.addProperty("related2", Store.str(fields, "desc"));
                values.addProperty("notice_url", image);
                values.addProperty("related1", msgId);
                values.addProperty("trend_type", trendType);
                store.notify(Store.intOf(fields, "receive_id"), "E", sharer, values);
            }
            return null;
        });
    }

    /** The trend with that id, or EGG0401. */
    static JsonObject trend(Store store, int trendId) throws ApiError {
        for (JsonObject t : store.trends) {
            if (t.get("trend_id").getAsInt() == trendId) return t;
        }
        throw new ApiError("EGG0401", "动态不存在");
    }

    /** A new trend of the user with every Index key, not stored yet. */
    public static JsonObject newTrend(Store store, int userId, String trendType) throws ApiError {
        JsonObject record = store.user(userId);
        int id = 1;
        for (JsonObject o : store.trends) {
            id = Math.max(id, o.get("trend_id").getAsInt() + 1);
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("trend_id", id);
        t.addProperty("is_praised", false);
        t.addProperty("praise_count", 0);
        t.addProperty("comt_count", 0);
        t.addProperty("trend_type", trendType);
        for (String k : new String[] {"trend_content", "scence_type", "ctry", "df_p_id", "df_p_img", "df_p_name", "related2",
                "proj_area", "related3", "related4", "related5", "related6", "related7"}) {
            t.addProperty(k, "");
        }
        t.addProperty("create_time", Store.now());
        t.addProperty("space_time", "刚刚");
        t.add("img_links", new JsonArray());
        t.add("demand_user_role_text", new JsonArray());
        t.addProperty("user_id", userId);
        t.addProperty("nick_name", record.getAsJsonObject("user").get("nick_name").getAsString());
        t.addProperty("user_image", record.getAsJsonObject("user").get("user_image").getAsString());
        t.addProperty("position", record.getAsJsonObject("detail").get("common_area").getAsString());
        t.addProperty("related1", 0);
        return t;
    }

    /** A copy as the viewer sees it: is_praised, space_time, and the author's current name and picture. */
    static JsonObject view(Store store, JsonObject t, int viewer) {
        JsonObject copy = t.deepCopy();
        copy.addProperty("is_praised", store.praises.contains(viewer + ">" + t.get("trend_id").getAsInt()));
        copy.addProperty("space_time", Store.spaceTime(t.get("create_time").getAsString()));
        JsonObject author = store.users.get(t.get("user_id").getAsInt());
        if (author != null) {
            copy.addProperty("nick_name", author.getAsJsonObject("user").get("nick_name").getAsString());
            copy.addProperty("user_image", author.getAsJsonObject("user").get("user_image").getAsString());
        }
        return copy;
    }

    /** Trends newest first (create_time, then trend_id). */
    static List<JsonObject> newest(List<JsonObject> trends) {
        List<JsonObject> sorted = new ArrayList<>(trends);
        sorted.sort(Comparator.comparing((JsonObject t) -> t.get("create_time").getAsString())
                .thenComparing(t -> t.get("trend_id").getAsInt()).reversed());
        return sorted;
    }

    /** A C or D notice about the trend to a user other than the actor. */
    static void notice(Store store, JsonObject t, int recv, String type, int actor, String content) {
        if (recv == actor || !store.users.containsKey(recv) || !store.users.containsKey(actor)) return;
        String trendType = Store.str(t, "trend_type");
        JsonObject values = store.actor(actor);
        values.addProperty("notice_content", content);
        values.addProperty("trend_type", trendType);
        values.addProperty("related1", trendType.equals("A") || trendType.equals("D") ? t.get("related1").getAsInt() : t.get("trend_id").getAsInt());
        values.addProperty("related4", Store.str(t, "trend_content"));
        JsonArray images = t.getAsJsonArray("img_links");
        values.addProperty("notice_url", images.size() > 0 ? images.get(0).getAsString() : "");
        store.notify(recv, type, actor, values);
    }

    static JsonObject rcmd(int id, String title, String type, int msgId, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("rcmd_id", id);
        o.addProperty("rcmd_title", title);
        o.addProperty("rcmd_type", type);
        o.addProperty("rcmd_msg_id", msgId);
        o.addProperty("rcmd_url", url);
        return o;
    }
}
