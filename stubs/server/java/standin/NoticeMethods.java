// Stand-in for the app's backend: user.chat_list, the notices kept for a user who was not online.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class NoticeMethods {
    private NoticeMethods() {
    }

    static void register(ApiServer server) {
        Store store = server.store();
        // Type A hands over the user's notices not yet delivered, once; type B has nothing to give.
        server.register("user.chat_list", fields -> {
            int userId = Store.intOf(fields, "user_id");
            JsonArray list = new JsonArray();
            if (Store.str(fields, "type").equals("A")) {
                for (JsonObject n : store.notices) {
                    if (n.get("recv_user_id").getAsInt() == userId && !n.has("delivered")) {
                        n.addProperty("delivered", true);
                        JsonObject copy = n.deepCopy();
                        copy.remove("delivered");
                        list.add(copy);
                    }
                }
            }
            return list;
        });
    }
}
