package com.elrovel.www.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elrovel.www.cf.Activity.MainActivity;
import com.elrovel.www.cf.Activity.SplashActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

public class StartTest extends AppTest {

    @Test
    public void splashStoresConfigThroughSessionRenewalAndOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SharedPreferences config = splash.getSharedPreferences("config", Context.MODE_PRIVATE);
        waitFor(() -> config.getString("city", null) != null && config.getString("touzi_jibe", null) != null);

        for (String key : new String[]{"user_role", "pioneer_state", "investment_state", "investment_area",
                "service_support", "proj_progress", "touzi_jibe"}) {
            assertNotEquals(0, new JSONArray(config.getString(key, "[]")).length());
        }
        assertEquals("北京", new JSONArray(config.getString("city", null)).getJSONObject(0).getString("city_name"));
        assertNotEquals("aaa", splash.getSharedPreferences("session", 0).getString("app_session", "aaa"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unknownSessionIsRenewedAndTheCallSentAgain() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        server.register("test.echo", fields -> {
            received.set(fields.get("word").getAsString());
            return new JsonObject();
        });
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).get();
        Asycn asycn = new Asycn();
        asycn.nameAndPasswordAndEmail(activity, new JSONObject().put("word", "再来"), "test.echo");
        assertEquals("EGG0201", new JSONObject(asycn.execute("").get()).getString("errcode"));

        waitFor(() -> received.get() != null);
        assertEquals("再来", received.get());
        String session = RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).getString("app_session", null);
        assertNotEquals("aaa", session);
    }
}
