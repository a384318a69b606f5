package com.elrovel.www.cf;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.elrovel.www.cf.Activity.BaseActivity;
import com.elrovel.www.cf.Entity.Constants;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ApiServer;

/** Runs each test against a fresh stand-in server on the port url.properties names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;
    /** The app's requests (its AsyncTasks) queued or running. */
    private final AtomicInteger requestsInFlight = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server before anything else, so no test sees another test's
        // store.
        server = ApiServer.start(ApiServer.DEFAULT_PORT);
        resetPresence();
        // Every AsyncTask the app starts goes through this executor. The count rises before the
        // task is queued, so stopServer also waits on a task that is queued but not yet running.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            requestsInFlight.incrementAndGet();
            // Tasks still run one at a time, off the main thread, in the order they were
            // submitted.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // The count drops in finally, so a task that throws still lets it reach zero.
                    // Without this, stopServer would time out.
                    requestsInFlight.decrementAndGet();
                }
            });
        });
    }

    /** A test ends, and the server stops, only once each request it started is answered and its reply has run. */
    @After
    public void stopServer() throws Exception {
        // A count of zero means every request has finished; an idle main looper means each reply
        // posted back to it has run. Both must hold before the server stops.
        waitFor(() -> requestsInFlight.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        resetPresence();
        server.stop();
    }

    /** BaseActivity's socket is static: no test starts with (or leaves behind) another test's connection. */
    private static void resetPresence() throws Exception {
        Constants.isActive = false;
        // isRun is set to Boolean.FALSE and the other two fields to null.
        for (String name : new String[]{"isRun", "mSocket", "mReader"}) {
            Field field = BaseActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            // Only a Socket value is closed before its field is cleared; the reader is just
            // dropped.
            if (field.get(null) instanceof Socket) ((Socket) field.get(null)).close();
            field.set(null, name.equals("isRun") ? Boolean.FALSE : null);
        }
    }

    /** The user, logged in on this device as a login leaves the prefs: user_id, user_session, user_type, nick_name. */
    protected void logIn(int userId) {
        // The lock keeps server threads from changing users or sessions while the prefs are built
        // from them.
        synchronized (server.store()) {
            JsonObject user = server.store().users.get(userId).getAsJsonObject("user");
            RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                    .putString("user_id", "" + userId)
                    .putString("user_session", server.store().newUserSession(userId))
                    .putString("user_type", user.get("user_type").getAsString())
                    .putString("nick_name", user.get("nick_name").getAsString())
                    .commit();
        }
    }

    /**
     * Runs a user's step while the stand-in server holds back every reply (it answers under the store's
     * lock); fails if the step waited on the main thread for a reply. The reply comes once it returns.
     */
    protected void whileServerWaits(Runnable step) {
        long start = System.currentTimeMillis();
        // While the step runs, this thread holds the store's lock, so every reply blocks. A step
        // that waits for a reply can only return through the app's own timeout, which the 5-second
        // bound then catches.
        synchronized (server.store()) {
            step.run();
        }
        assertTrue("the main thread waited for the server", System.currentTimeMillis() - start < 5000);
    }

    /** Runs the main looper until the condition holds, while the app's worker threads go on. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A test fails after 15 seconds instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives worker threads time between polls.
            Thread.sleep(20);
        }
    }
}
