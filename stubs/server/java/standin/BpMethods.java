// Stand-in for the app's backend: the bp methods (business plans).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class BpMethods {
    private BpMethods() {
    }

    static void register(ApiServer server) {
        Store store = server.store();
        // Type A: the BPs viewed_user_id owns; type B: those it favourited or was sent. Newest first.
        server.register("bp.get_list", fields -> {
            int userId = Store.intOf(fields, "viewed_user_id") != 0 ? Store.intOf(fields, "viewed_user_id") : Store.intOf(fields, "user_id");
            boolean own = !Store.str(fields, "type").equals("B");
            int since = Store.intOf(fields, "since"), size = Store.intOf(fields, "size");
            JsonArray list = new JsonArray();
            int index = 0;
            for (int i = store.bps.size() - 1; i >= 0; i--) {
                JsonObject bp = store.bps.get(i);
                int bpId = bp.get("bp_id").getAsInt();
                if (own ? bp.get("user_id").getAsInt() != userId : !store.bpBox.contains(userId + ">" + bpId)) continue;
                if (index++ < since || (size > 0 && list.size() >= size)) continue;
                list.add(row(store, bp));
            }
            return list;
        });
        // One BP; a viewer other than its owner counts as a view and tells the owner with an A notice.
        server.register("bp.get", fields -> {
            int viewer = Store.intOf(fields, "user_id");
            JsonObject bp = bp(store, Store.intOf(fields, "bp_id"));
            int owner = bp.get("user_id").getAsInt();
            if (viewer != 0 && viewer != owner) {
                bp.addProperty("view_count", bp.get("view_count").getAsInt() + 1);
                notifyOwner(store, bp, viewer, "看了你的BP");
            }
            return row(store, bp);
        });
        // An investor keeps the BP among his (type B); the owner gets an A notice.
        server.register("bp.folw", fields -> {
            int userId = Store.intOf(fields, "user_id");
            JsonObject bp = bp(store, Store.intOf(fields, "bp_id"));
            store.user(userId);
            if (store.bpBox.add(userId + ">" + bp.get("bp_id").getAsInt())) {
                notifyOwner(store, bp, userId, "收藏了你的BP");
            }
            return null;
        });
        // Delivers the BP to the investor (his type B) with an A notice whose related1 is the bp_id.
        server.register("bp.send", fields -> {
            int sender = Store.intOf(fields, "user_id"), recv = Store.intOf(fields, "recv_user_id");
            JsonObject bp = bp(store, Store.intOf(fields, "bp_id"));
            store.user(sender);
            store.user(recv);
            store.bpBox.add(recv + ">" + bp.get("bp_id").getAsInt());
            JsonObject values = store.actor(sender);
            values.addProperty("related1", bp.get("bp_id").getAsInt());
            values.addProperty("notice_content", "向你投递了BP《" + bp.get("bp_name").getAsString() + "》");
            values.addProperty("notice_url", bp.get("proj_image").getAsString());
            store.notify(recv, "A", sender, values);
            return null;
        });
        // Makes the BP its owner's default, or clears the default when it already is; user.get shows it.
        server.register("bp.default", fields -> {
            JsonObject bp = bp(store, Store.intOf(fields, "bp_id"));
            JsonObject owner = store.user(bp.get("user_id").getAsInt()).getAsJsonObject("user");
            int bpId = bp.get("bp_id").getAsInt();
            int def = owner.get("default_bp_id").getAsInt() == bpId ? 0 : bpId;
            owner.addProperty("default_bp_id", def);
            owner.addProperty("bp_id", def);
            return null;
        });
        server.register("bp.remove", fields -> {
            JsonObject bp = bp(store, Store.intOf(fields, "bp_id"));
            int owner = bp.get("user_id").getAsInt(), bpId = bp.get("bp_id").getAsInt();
            if (owner != Store.intOf(fields, "user_id")) throw new ApiError("EGG0602", "只能删除自己的BP");
            store.bps.remove(bp);
            store.bpBox.removeIf(pair -> pair.endsWith(">" + bpId));
            JsonObject user = store.user(owner).getAsJsonObject("user");
            if (user.get("default_bp_id").getAsInt() == bpId) {
                user.addProperty("default_bp_id", 0);
                user.addProperty("bp_id", 0);
            }
            return null;
        });
        // The BP editor's save: a new BP for the user, or the user's BP bp_id changed.
        server.register("bp.add", fields -> save(store, fields, new JsonObject()));
        server.register("bp.modify", fields -> {
            JsonObject bp = bp(store, Store.intOf(fields, "bp_id"));
            if (bp.get("user_id").getAsInt() != Store.intOf(fields, "user_id")) throw new ApiError("EGG0602", "只能修改自己的BP");
            return save(store, fields, bp);
        });
    }

    private static JsonObject bp(Store store, int bpId) throws ApiError {
        for (JsonObject bp : store.bps) {
            if (bp.get("bp_id").getAsInt() == bpId) return bp;
        }
        throw new ApiError("EGG0601", "BP不存在");
    }

    /** The stored BP with is_default from its owner's record. */
    private static JsonObject row(Store store, JsonObject bp) {
        JsonObject row = bp.deepCopy();
        JsonObject owner = store.users.containsKey(bp.get("user_id").getAsInt())
                ? store.users.get(bp.get("user_id").getAsInt()).getAsJsonObject("user") : new JsonObject();
        row.addProperty("is_default", owner.has("default_bp_id") && owner.get("default_bp_id").getAsInt() == bp.get("bp_id").getAsInt());
        return row;
    }

    /** An A notice to the BP's owner from actor: related1 is the project for an entrepreneur, else the BP. */
    private static void notifyOwner(Store store, JsonObject bp, int actor, String text) throws ApiError {
        int owner = bp.get("user_id").getAsInt();
        store.user(actor);
        boolean entrepreneur = store.user(owner).getAsJsonObject("user").get("user_type").getAsInt() == 1;
        JsonObject values = store.actor(actor);
        values.addProperty("related1", entrepreneur ? bp.get("proj_id").getAsInt() : bp.get("bp_id").getAsInt());
        values.addProperty("notice_content", text + "《" + bp.get("bp_name").getAsString() + "》");
        values.addProperty("notice_url", bp.get("proj_image").getAsString());
        store.notify(owner, "A", actor, values);
    }

    /** Writes name, project and the nine notes into bp (a new one gets an id and joins the table); returns {bp_id}. */
    private static JsonObject save(Store store, JsonObject fields, JsonObject bp) throws ApiError {
        int userId = Store.intOf(fields, "user_id");
        store.user(userId);
        if (!bp.has("bp_id")) {
            int id = 1;
            for (JsonObject b : store.bps) id = Math.max(id, b.get("bp_id").getAsInt() + 1);
            bp.addProperty("bp_id", id);
            bp.addProperty("user_id", userId);
            bp.addProperty("view_count", 0);
            bp.addProperty("create_time", Store.now());
            bp.addProperty("space_time", "刚刚");
            store.bps.add(bp);
        }
        int projId = Store.intOf(fields, "proj_id");
        String image = "";
        for (JsonObject p : store.projects) {
            if (p.has("proj_id") && p.get("proj_id").getAsInt() == projId && p.has("proj_logo")) image = p.get("proj_logo").getAsString();
        }
        bp.addProperty("proj_id", projId);
        bp.addProperty("proj_image", image);
        bp.addProperty("bp_name", Store.str(fields, "bp_name"));
        JsonObject given = fields.has("detail") && fields.get("detail").isJsonObject() ? fields.getAsJsonObject("detail") : new JsonObject();
        JsonObject detail = new JsonObject();
        for (int i = 1; i <= 9; i++) {
            detail.addProperty("note" + i, Store.str(given, "note" + i));
        }
        bp.add("detail", detail);
        JsonObject data = new JsonObject();
        data.addProperty("bp_id", bp.get("bp_id").getAsInt());
        return data;
    }
}
