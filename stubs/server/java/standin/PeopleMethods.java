// Stand-in for the app's backend: profiles and follows (user.get, user.interact, user.fans_list, user.contact_list).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
                JsonObject values = new JsonObject();
                values.addProperty("notice_content", "关注了你");
                values.addProperty("related2", fanUser.get("nick_name").getAsString());
                values.addProperty("related3", fanUser.get("user_image").getAsString());
                values.addProperty("related6", fan);
                store.notify(followed, "D", fan, values);
            }
            return null;
        });
        server.register("user.fans_list", fields -> contacts(store, fields, false));
        server.register("user.contact_list", fields -> contacts(store, fields, true));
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
