// Stand-in for the app's backend: profiles, the people search and follows (user.get, user.get_list, user.interact,
// user.fans_list, user.contact_list).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

final class PeopleMethods {
    private PeopleMethods() {
    }

    static void register(ApiServer server) {
        Store store = server.store();
        // The profile; a viewer other than the user counts as a view.
        server.register("user.get", fields -> {
            int viewer = Store.intOf(fields, "user_id"), viewed = Store.intOf(fields, "viewed_user_id");
            JsonObject record = store.user(viewed);
            JsonObject user = record.getAsJsonObject("user");
            if (viewer != 0 && viewer != viewed) {
                user.addProperty("view_count", user.get("view_count").getAsInt() + 1);
            }
            JsonObject data = new JsonObject();
            data.add("user", user.deepCopy());
            data.getAsJsonObject("user").addProperty("is_followed", store.follows.contains(viewer + ">" + viewed));
            data.add("detail", record.getAsJsonObject("detail").deepCopy());
            return data;
        });
        // Follows, or unfollows when already following; a follow is a D notice to the followed user.
        server.register("user.interact", fields -> {
            int fan = Store.intOf(fields, "fans_user_id"), followed = Store.intOf(fields, "folw_user_id");
            JsonObject fanUser = store.user(fan).getAsJsonObject("user");
            JsonObject followedUser = store.user(followed).getAsJsonObject("user");
            int step = store.follows.add(fan + ">" + followed) ? 1 : -1;
            if (step < 0) store.follows.remove(fan + ">" + followed);
            fanUser.addProperty("follow_count", fanUser.get("follow_count").getAsInt() + step);
            followedUser.addProperty("fans_count", followedUser.get("fans_count").getAsInt() + step);
            if (step > 0) {
                JsonObject values = store.actor(fan);
                values.addProperty("notice_content", "关注了你");
                store.notify(followed, "D", fan, values);
            }
            return null;
        });
        // The people search: users of user_type matching the filters, newest first; entrepreneurs
        // only while they let partners find them.
        server.register("user.get_list", fields -> {
            int type = Store.intOf(fields, "user_type"), since = Store.intOf(fields, "since"), size = Store.intOf(fields, "size");
            // work_year filters by bucket 1..6: 一年以内, 1-2年, 2-3年, 3-5年, 5-8年, 8年以上.
            int bucket = Store.intOf(fields, "work_year");
            JsonArray list = new JsonArray();
            int index = 0;
            for (int id = store.nextUserId - 1; id >= 200000; id--) {
                JsonObject record = store.users.get(id);
                if (record == null) continue;
                JsonObject u = record.getAsJsonObject("user"), d = record.getAsJsonObject("detail");
                int years = Store.intOf(d, "work_year");
                int yearBucket = years < 1 ? 1 : years < 2 ? 2 : years < 3 ? 3 : years < 5 ? 4 : years < 8 ? 5 : 6;
                boolean shown = u.get("user_type").getAsInt() == type
                        && (type != 1 || !u.get("is_partner_can").getAsString().matches("false|0"))
                        && matches(fields, "common_area", d.get("common_area").getAsString())
                        && matches(fields, "user_role_text", u.get("user_role_text").getAsString().split(","))
                        && (bucket == 0 || !d.get("work_year").getAsString().isEmpty() && yearBucket == bucket)
                        && matches(fields, "pioneer_state_text", names(store, "pioneer_state", d.get("pioneer_state").getAsString()))
                        && matches(fields, "position", d.get("position").getAsString())
                        && matches(fields, "investment_area_text", strings(d.getAsJsonArray("investment_area_text")))
                        && matches(fields, "investment_state_text", strings(d.getAsJsonArray("investment_state_text")));
                if (!shown || index++ < since || (size > 0 && list.size() >= size)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("user_id", id);
                o.addProperty("nick_name", u.get("nick_name").getAsString());
                o.addProperty("user_name", u.get("nick_name").getAsString());
                o.addProperty("user_image", u.get("user_image").getAsString());
                o.addProperty("common_area", d.get("common_area").getAsString());
                o.addProperty("ctiy", d.get("common_area").getAsString());
                o.addProperty("user_role_text", u.get("user_role_text").getAsString());
                o.addProperty("co_name", d.get("co_name").getAsString());
                o.addProperty("postion", d.get("position").getAsString());
                list.add(o);
            }
            return list;
        });
        server.register("user.fans_list", fields -> contacts(store, fields, false));
        server.register("user.contact_list", fields -> contacts(store, fields, true));
    }

    /** Whether the filter key is absent or its value is one of the values. */
    private static boolean matches(JsonObject fields, String key, String... values) {
        return Store.str(fields, key).isEmpty() || Arrays.asList(values).contains(Store.str(fields, key));
    }

    /** The names of the "id,id" options of a config table. */
    private static String[] names(Store store, String table, String ids) {
        String[] names = ids.split(",");
        for (int i = 0; i < names.length; i++) names[i] = store.optionName(table, names[i]);
        return names;
    }

    private static String[] strings(JsonArray array) {
        String[] strings = new String[array.size()];
        for (int i = 0; i < strings.length; i++) strings[i] = array.get(i).getAsString();
        return strings;
    }

    /** The users viewed_user_id follows (following) or who follow it (fans), as contact rows, paged by since/size. */
    static JsonArray contacts(Store store, JsonObject fields, boolean following) {
        int viewed = Store.intOf(fields, "viewed_user_id");
        int since = Store.intOf(fields, "since"), size = Store.intOf(fields, "size");
        JsonArray list = new JsonArray();
        int index = 0;
        for (String pair : store.follows) {
            String[] ids = pair.split(">");
            int other = Integer.parseInt(following ? ids[1] : ids[0]);
            if (Integer.parseInt(following ? ids[0] : ids[1]) != viewed || !store.users.containsKey(other)) continue;
            if (index++ < since || (size > 0 && list.size() >= size)) continue;
            JsonObject u = store.users.get(other).getAsJsonObject("user");
            JsonObject d = store.users.get(other).getAsJsonObject("detail");
            JsonObject c = new JsonObject();
            c.addProperty("contact_id", other);
            c.addProperty("user_id", viewed);
            c.addProperty("contact_user_id", other);
            c.addProperty("contact_nick_name", u.get("nick_name").getAsString());
            c.addProperty("contact_user_image", u.get("user_image").getAsString());
            c.addProperty("contact_user_role_text", u.get("user_role_text").getAsString());
            c.addProperty("contact_city", d.get("common_area").getAsString());
            c.addProperty("contact_co", d.get("co_name").getAsString());
            c.addProperty("user_type", u.get("user_type").getAsInt());
            c.addProperty("verify_status", u.get("verify_status").getAsString());
            c.addProperty("create_time", Store.now());
            list.add(c);
        }
        return list;
    }
}
