// Stand-in for the app's backend: chat.send (a message from one user to another) and user.contact_vefy
// (which numbers of a phone's address book belong to users).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

final class ChatMethods {
    private ChatMethods() {
    }

    static void register(ApiServer server) {
        Store store = server.store();
        // user_id sends recv_user_id a text (chat_type A, notice_content) or a picture (B, img in Base64,
        // kept as a file); the peer gets it as an E notice, pushed or kept for user.chat_list.
        server.register("chat.send", fields -> {
            int sender = Store.intOf(fields, "user_id"), peer = Store.intOf(fields, "recv_user_id");
            store.user(sender);
            store.user(peer);
            JsonObject values = new JsonObject();
            values.addProperty("chat_type", Store.str(fields, "chat_type"));
            values.addProperty("notice_content", Store.str(fields, "notice_content"));
            if (Store.str(fields, "chat_type").equals("B")) {
                byte[] picture = Base64.getMimeDecoder().decode(Store.str(fields, "img"));
                values.addProperty("notice_url", store.saveFile(picture, "jpg"));
            }
            JsonObject notice = store.notify(peer, "E", sender, values);
            JsonObject data = new JsonObject();
            for (String k : new String[] {"notice_id", "notice_url", "create_time"}) {
                data.add(k, notice.get(k));
            }
            return data;
        });
        // contacts is a JSON array (as a string) of {phone, name}: the registered numbers come back with
        // their user and whether user_id follows them.
        server.register("user.contact_vefy", fields -> {
            int me = Store.intOf(fields, "user_id");
            JsonArray list = new JsonArray();
            for (JsonElement e : JsonParser.parseString(Store.str(fields, "contacts")).getAsJsonArray()) {
                String phone = Store.str(e.getAsJsonObject(), "phone");
                for (JsonObject record : store.users.values()) {
                    if (!record.get("phone").getAsString().equals(phone)) continue;
                    JsonObject u = record.getAsJsonObject("user");
                    JsonObject c = new JsonObject();
                    c.addProperty("contact_phone", phone);
                    c.add("contact_user_id", u.get("user_id"));
                    c.add("contact_nick_name", u.get("nick_name"));
                    c.add("contact_user_image", u.get("user_image"));
                    c.addProperty("is_followed", store.follows.contains(me + ">" + u.get("user_id").getAsInt()));
                    list.add(c);
                }
            }
            return list;
        });
    }
}
