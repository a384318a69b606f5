// Stand-in for the app's backend: the user, sms and sys methods (accounts, sessions, profiles, follows).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class UserMethods {
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserMethods() {
    }

    static void register(ApiServer server) {
        Store store = server.store();
        // auth_tokens issued by sys.auth and not used yet: each encrypts one password.
        Set<String> tokens = new HashSet<>();
        server.register("sys.auth", fields -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            JsonObject data = new JsonObject();
            data.addProperty("auth_token", token);
            return data;
        });
        // A code for the phone (type A registers a new phone, B resets a known one); it can't be texted, so it is printed.
        server.register("sms.send", fields -> {
            String phone = Store.str(fields, "phone"), type = Store.str(fields, "type");
            boolean known = byPhone(store, phone) != null;
            if (type.equals("A") && known) throw new ApiError("EGG0303", "该手机号已注册");
            if (type.equals("B") && !known) throw new ApiError("EGG0304", "该手机号未注册");
            JsonObject sms = new JsonObject();
            sms.addProperty("type", type);
            sms.addProperty("sms_key", UUID.randomUUID().toString().replace("-", ""));
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            store.sms.put(phone, sms);
            System.out.println("[standin] sms to " + phone + ": 验证码 " + sms.get("code").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("sms_key", sms.get("sms_key").getAsString());
            return data;
        });
        // Registers (or binds a third-party identity to) a new phone user after the code and the password check.
        server.register("user.add", fields -> {
            String phone = Store.str(fields, "phone"), token = Store.str(fields, "auth_token");
            if (!tokens.contains(token)) throw new ApiError("EGG0305", "授权已失效，请重试");
            checkCode(store, fields, "A");
            if (byPhone(store, phone) != null) throw new ApiError("EGG0303", "该手机号已注册");
            String pwd = password(fields, token);
            int type = Store.intOf(fields, "type");
            tokens.remove(token);
            store.sms.remove(phone);
            JsonObject record = store.addUser(phone, pwd, Store.str(fields, "nick_name"), type == 2 ? 2 : 1);
            if (!Store.str(fields, "third_token").isEmpty()) {
                record.addProperty("third_type", Store.str(fields, "third_type"));
                record.addProperty("third_token", Store.str(fields, "third_token"));
                record.getAsJsonObject("user").addProperty("user_image", Store.str(fields, "user_image"));
            }
            return session(store, record);
        });
        // Type A: phone and password; B: again by user_id (automatic); C: a bound third-party identity.
        server.register("user.login", fields -> {
            String typeLogin = Store.str(fields, "type_login");
            JsonObject record = null;
            if (typeLogin.equals("A")) {
                String token = Store.str(fields, "auth_token");
                if (!tokens.remove(token)) throw new ApiError("EGG0305", "授权已失效，请重试");
                record = byPhone(store, Store.str(fields, "phone"));
                if (record == null || !record.get("pwd").getAsString().equals(password(fields, token))) {
                    throw new ApiError("EGG0306", "手机号或密码错误");
                }
            } else if (typeLogin.equals("B")) {
                record = store.user(Store.intOf(fields, "user_id"));
            } else if (typeLogin.equals("C")) {
                for (JsonObject r : store.users.values()) {
                    if (r.has("third_token") && Store.str(r, "third_type").equals(Store.str(fields, "third_type"))
                            && Store.str(r, "third_token").equals(Store.str(fields, "third_token"))) {
                        record = r;
                    }
                }
                if (record == null) throw new ApiError("EGG0307", "该账号未绑定手机号，请绑定");
            } else {
                throw new ApiError("EGG0103", "缺少必要参数");
            }
            return session(store, record);
        });
        // Ends every session of the user.
        server.register("user.logout", fields -> {
            int userId = Store.intOf(fields, "user_id");
            store.userSessions.values().removeIf(id -> id == userId);
            return null;
        });
        server.register("user.reset", fields -> {
            JsonObject sms = checkCode(store, fields, "B");
            JsonObject record = byPhone(store, Store.str(fields, "phone"));
            if (record == null) throw new ApiError("EGG0304", "该手机号未注册");
            record.addProperty("pwd", password(fields, sms.get("sms_key").getAsString()));
            store.sms.remove(Store.str(fields, "phone"));
            return null;
        });
        // Type A: the profile fields present (the avatar as base64 JPEG); B: the verification request.
        server.register("user.modify", fields -> {
            JsonObject record = store.user(Store.intOf(fields, "user_id"));
            JsonObject user = record.getAsJsonObject("user"), detail = record.getAsJsonObject("detail");
            if (Store.str(fields, "type").equals("B")) {
                JsonObject verify = new JsonObject();
                verify.addProperty("real_name", Store.str(fields, "real_name"));
                verify.addProperty("id_card", Store.str(fields, "id_card"));
                record.add("verify", verify);
                user.addProperty("verify_status", 2);
                JsonObject data = new JsonObject();
                data.addProperty("verify_status", 2);
                return data;
            }
            for (String k : new String[] {"nick_name", "user_sign"}) {
                if (fields.has(k)) user.addProperty(k, Store.str(fields, k));
            }
            for (String k : new String[] {"is_investor_can", "is_partner_can"}) {
                if (fields.has(k)) user.addProperty(k, Store.intOf(fields, k) == 1);
            }
            if (fields.has("user_image")) {
                byte[] image = Base64.getMimeDecoder().decode(Store.str(fields, "user_image"));
                user.addProperty("user_image", store.saveFile(image, "jpg"));
            }
            if (fields.has("user_role")) {
                user.addProperty("user_role", Store.str(fields, "user_role"));
                user.addProperty("user_role_text", store.optionName("user_role", Store.str(fields, "user_role")));
            }
            for (String k : new String[] {"common_area", "work_year", "co_name", "school", "position"}) {
                if (fields.has(k)) detail.addProperty(k, Store.str(fields, k));
            }
            for (String k : new String[] {"pioneer_state", "investment_state", "investment_area", "service_support"}) {
                if (!fields.has(k)) continue;
                detail.addProperty(k, Store.str(fields, k));
                JsonArray names = new JsonArray();
                for (String id : Store.str(fields, k).split(",")) {
                    if (!store.optionName(k, id).isEmpty()) names.add(store.optionName(k, id));
                }
                detail.add(k + "_text", names);
            }
            return null;
        });
    }

    private static JsonObject byPhone(Store store, String phone) {
        for (JsonObject record : store.users.values()) {
            if (record.get("phone").getAsString().equals(phone)) return record;
        }
        return null;
    }

    /** The code sms.send made for this phone, sms_key and type; EGG0302 when it does not match. */
    private static JsonObject checkCode(Store store, JsonObject fields, String type) throws ApiError {
        JsonObject sms = store.sms.get(Store.str(fields, "phone"));
        if (sms == null || !Store.str(sms, "type").equals(type) || !Store.str(sms, "sms_key").equals(Store.str(fields, "sms_key"))
                || !Store.str(sms, "code").equals(Store.str(fields, "code"))) {
            throw new ApiError("EGG0302", "验证码错误");
        }
        return sms;
    }

    /** A new user_session for the user, as user.add and user.login answer. */
    private static JsonObject session(Store store, JsonObject record) {
        JsonObject user = record.getAsJsonObject("user");
        user.addProperty("last_login_time", Store.now());
        JsonObject data = new JsonObject();
        data.add("user_id", user.get("user_id"));
        data.add("user_type", user.get("user_type"));
        data.addProperty("user_session", store.newUserSession(user.get("user_id").getAsInt()));
        return data;
    }

    /**
     * The plain password inside "pwd": help.Des's DES/CBC/PKCS5 text (key = the token's first 8 chars,
     * IV = its first 8 bytes, Base64) of {"auth_token", "phone", "pwd", "nick_name"} made with this token and phone.
     */
    private static String password(JsonObject fields, String token) throws ApiError {
        try {
            byte[] key = token.substring(0, 8).getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(token.getBytes(StandardCharsets.UTF_8), 0, 8));
            JsonObject plain = JsonParser.parseString(new String(cipher.doFinal(Base64.getDecoder().decode(Store.str(fields, "pwd"))),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (Store.str(plain, "auth_token").equals(token) && Store.str(plain, "phone").equals(Store.str(fields, "phone"))
                    && !Store.str(plain, "pwd").isEmpty()) {
                return Store.str(plain, "pwd");
            }
        } catch (Exception e) {
            // not made with this token
        }
        throw new ApiError("EGG0306", "密码无效");
    }
}
