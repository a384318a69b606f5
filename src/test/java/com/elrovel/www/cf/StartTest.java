/*
 * Checks the app's start against the backend the test base provides. The first test lets the
 * splash store every config table in the "config" preferences and a server-issued app session,
 * then follows it to the main screen. The second seeds a session the server never issued and
 * expects the splash's call to be renewed and sent again. In both, the tables arrive while the
 * test polls with waitFor, so the checks run only once the watched keys exist.
 */
package com.elrovel.www.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.elrovel.www.cf.Activity.MainActivity;
import com.elrovel.www.cf.Activity.SplashActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void splashStoresConfigThroughSessionRenewalAndOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SharedPreferences config = splash.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Polls because the tables are not yet stored when setup() returns; both the city table
        // and touzi_jibe must be present before any table is read.
        waitFor(() -> config.getString("city", null) != null && config.getString("touzi_jibe", null) != null);

        for (String key : new String[]{"user_role", "pioneer_state", "investment_state", "investment_area",
                "service_support", "proj_progress", "touzi_jibe"}) {
            assertNotEquals(0, new JSONArray(config.getString(key, "[]")).length());
        }
        assertEquals("北京", new JSONArray(config.getString("city", null)).getJSONObject(0).getString("city_name"));
        // The default "aaa" makes this fail both when no session was stored and when the stored
        // value is "aaa", so it proves a session was saved.
        assertNotEquals("aaa", splash.getSharedPreferences("session", Context.MODE_PRIVATE).getString("app_session", "aaa"));

        // Advances the main looper's clock by two seconds, so main-thread work the splash posted
        // with a delay up to that long runs before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Builds MainActivity from the captured intent, so any extras the splash put there reach
        // it as in a real start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        assertEquals("首页", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
    }

    @Test
    public void anAppSessionTheServerNeverIssuedIsRenewedAndTheCallSentAgain() throws Exception {
        SharedPreferences session = RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE);
        // commit() writes at once, so the splash created next reads this unknown session rather
        // than none.
        session.edit().putString("app_session", "expired-session").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        SharedPreferences config = splash.getSharedPreferences("config", Context.MODE_PRIVATE);
        // only Asycn's retry stores the tables: the splash's own call got EGG0201
        waitFor(() -> config.getString("user_role", null) != null);

        // Comparing with the server's own table size shows the retry stored the whole user_role
        // table, not a part of it.
        assertEquals(server.store().config.getAsJsonArray("user_role").size(),
                new JSONArray(config.getString("user_role", null)).length());
        String renewed = session.getString("app_session", null);
        assertNotEquals("expired-session", renewed);
        // The renewed value must be one the server issued, not just any value other than the seed.
        assertTrue(server.store().hasSession(renewed));
    }
}
