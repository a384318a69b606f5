/*
 * Exercises the agent against a collector started afresh for each test. setUp points the agent's
 * URLs and config at that collector before each test, so records never reach an earlier one. The
 * tests cover the device JSON, buffering of network records into Lastsave and their upload,
 * temp-file upload, upload of start, crash and exception records, the failed count kept after a
 * refused upload, and the wifi-only gate. Helpers read the agent's cache folder and its SQLite
 * database and poll a condition for up to 15 seconds.
 */
package com.testin.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.testin.agent.apm.Constants;
import com.testin.agent.cache.LocalCache;
import com.testin.agent.cache.StartStatCache;
import com.testin.agent.device.DeviceInfo;
import com.testin.agent.storage.CacheStorage;
import com.testin.agent.upload.AgentConfig;
import com.testin.agent.upload.UploadScheduler;
import com.testin.agent.util.SystemUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Collector;

/**
 * The agent against a fresh collector stand-in per test. CacheStorage (and the scanner it starts)
 * is one per JVM and keeps the folder it was first built with, so the cache folder is made once;
 * each test tells its own records apart by a mark of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {
    /**
     * Static because JUnit builds a new test instance for each test; it is null only before the
     * first setUp.
     */
    private static File baseDir;
    private Collector collector;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        if (baseDir == null) {
            baseDir = Files.createTempDirectory("agent").toFile();
            Constants.baseDir = baseDir.getPath();
        }
        // Port 0 takes any free port, so each test's collector starts with no batches or APM
        // bodies from another test.
        collector = Collector.start(0);
        Constants.apmUrl = collector.apmUrl();
        // A new Config replaces the one earlier tests changed, so values such as appChannel or
        // reportOnlyWifi don't carry into the next test.
        AgentConfig.config = new AgentConfig.Config(collector.url());
        ctx = RuntimeEnvironment.getApplication();
        SystemUtil.init(ctx);
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    @Test
    public void deviceJson() throws Exception {
        AgentConfig.config.appChannel = "store1";
        DeviceInfo.screenWidth = 480;
        DeviceInfo.screenHeight = 800;
        // Each value set here comes back in the JSON: ANDROID_ID as "und", the installer as "ori",
        // and the last known GPS fix as "loc".
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        ctx.getPackageManager().setInstallerPackageName(ctx.getPackageName(), "com.example.market");
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(116.4);
        location.setLatitude(39.9);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        JSONObject json = new JSONObject(DeviceInfo.getInstance(ctx).toJson());

        assertEquals("dev42", json.getString("und"));
        // "1.2.3" and the package name below come from the app's build, not from anything this
        // test sets.
        assertEquals("1.2.3", json.getString("av"));
        assertEquals(Build.VERSION.RELEASE, json.getString("ov"));
        assertEquals(Build.BRAND + "/" + Build.MODEL, json.getString("mt"));
        assertEquals("store1", json.getString("chid"));
        assertEquals("com.elrovel.www.cf", json.getString("pgn"));
        assertEquals("com.example.market", json.getString("ori"));
        // The JSON holds the screen size as strings, so the ints set above are compared as "800"
        // and "480".
        assertEquals("800", json.getString("sh"));
        assertEquals("480", json.getString("sw"));
        // A delta of 0 requires the exact coordinates that were set.
        assertEquals(116.4, json.getJSONObject("loc").getDouble("lot"), 0);
        assertEquals(39.9, json.getJSONObject("loc").getDouble("lat"), 0);
    }

    @Test
    public void networkRecordsAndTempFilesAreUploaded() throws Exception {
        // CacheStorage is shared across tests, so a mark made from nanoTime picks out this test's
        // records among all the bodies the agent uploads.
        String mark = "net" + System.nanoTime();
        AgentConfig.iacs.add(mark + "i");
        AgentConfig.tacs.add(mark + "t");
        CacheStorage storage = CacheStorage.getInstance();
        // new char[3000] is filled with '\0'; replacing it gives 3000 'x' characters, padding each
        // record to about 3 KB.
        String pad = new String(new char[3000]).replace('\0', 'x');
        // 21 records of 3 KB: the flush makes Lastsave pass StorageLimits.maxFileSize (50 KB)
        for (int i = 0; i < 21; i++) {
            storage.recordNetwork("{\"mark\":\"" + mark + "\",\"url\":\"http://h/" + i + "?" + pad + "\"}");
        }
        String temp = "{\"temp\":\"" + mark + "\"}";
        storage.writeTempFile(temp);

        // All four conditions must hold together: the temp body arrived, all 21 marked records
        // arrived, no Tcache_ file is left, and Lastsave no longer holds the mark.
        waitFor(() -> collector.apm().contains(temp) && records(mark).size() == 21
                && cacheFiles("Tcache_").isEmpty() && !read(new File(cacheDir(), "Lastsave")).contains(mark));
        // Every uploaded record must carry the iacs and tacs values this test added, not only the
        // first.
        for (JSONObject record : records(mark)) {
            assertTrue(record.getJSONArray("iacs").toString().contains(mark + "i"));
            assertTrue(record.getJSONArray("tacs").toString().contains(mark + "t"));
        }
    }

    @Test
    public void twentyRecordsWaitAndTheTwentyFirstFlushes() throws Exception {
        String mark = "flush" + System.nanoTime();
        CacheStorage storage = CacheStorage.getInstance();
        for (int i = 0; i < 20; i++) {
            storage.recordNetwork("{\"mark\":\"" + mark + "\"}");
        }
        // get() blocks until an empty task on the storage's executor has finished, so Lastsave is
        // read after that point rather than at once.
        storage.getExecutor().submit(() -> { }).get();
        // After twenty records the mark must not be in Lastsave yet.
        assertEquals(0, count(read(storage.getLastSaveFile()), mark));

        storage.recordNetwork("{\"mark\":\"" + mark + "\"}");
        storage.getExecutor().submit(() -> { }).get();
        // The twenty-first record writes all 21, the twenty held back and itself, to Lastsave.
        assertEquals(21, count(read(storage.getLastSaveFile()), mark));
    }

    @Test
    public void crashesAndStartStatisticsAreUploaded() throws Exception {
        new StartStatCache(ctx).addRecord("start", "{\"launch\":1}");
        LocalCache cache = new LocalCache(ctx);
        // Crash type "10" goes out as "submit" with its data unchanged; type "11" goes out as
        // "exception" with the text wrapped as {"stack": ...}, as the checks below show.
        cache.addCrashRecord("10", "{\"crash\":\"submitted\"}");
        cache.addCrashRecord("11", "java.lang.RuntimeException: boom");

        UploadScheduler.create(ctx).start();
        // Polls until the crash cache is empty, which happens only after the crash batch was sent.
        waitFor(() -> new LocalCache(ctx).loadCrashRecords().isEmpty());

        List<String> batches = collector.batches();
        // Exactly two batches: the start statistics first, then both crashes together in one
        // batch.
        assertEquals(2, batches.size());
        JSONArray start = new JSONArray(batches.get(0));
        assertEquals("start", start.getJSONObject(0).getString("type"));
        assertEquals("{\"launch\":1}", start.getJSONObject(0).getString("data"));
        JSONArray crashes = new JSONArray(batches.get(1));
        assertEquals("submit", crashes.getJSONObject(0).getString("type"));
        assertEquals("{\"crash\":\"submitted\"}", crashes.getJSONObject(0).getString("data"));
        assertEquals("exception", crashes.getJSONObject(1).getString("type"));
        assertEquals("java.lang.RuntimeException: boom",
                new JSONObject(crashes.getJSONObject(1).getString("data")).getString("stack"));
        assertTrue(new StartStatCache(ctx).loadRecords().isEmpty());

        cache.addExceptionRecord("java.lang.IllegalStateException: caught");
        // The batch is read right after this call with no waitFor, so the test expects the upload
        // to be done when the call returns.
        UploadScheduler.uploadExceptionCache(ctx);
        JSONObject item = new JSONArray(collector.batches().get(2)).getJSONObject(0);
        assertEquals("exception", item.getString("type"));
        assertEquals("java.lang.IllegalStateException: caught", new JSONObject(item.getString("data")).getString("stack"));
        assertTrue(cache.loadExceptionRecords().isEmpty());
    }

    @Test
    public void refusedUploadKeepsAndMarksTheRecords() throws Exception {
        // a type the agent does not know goes out with an empty type, which the collector refuses
        new LocalCache(ctx).addCrashRecord("12", "unknown");

        UploadScheduler.create(ctx).start();
        // A failed count of "1" means the single record was refused once and kept rather than
        // deleted.
        waitFor(() -> failedCounts().equals("1"));

        assertEquals(1, collector.batches().size());
        // The refused record stays in the cache for a later pass.
        assertEquals(1, new LocalCache(ctx).loadCrashRecords().size());
    }

    @Test
    public void wifiOnlyOffTheWifiSendsNothing() throws Exception {
        AgentConfig.config.reportOnlyWifi = true; // Robolectric's active network is mobile
        new LocalCache(ctx).addCrashRecord("10", "{}");
        CacheStorage storage = CacheStorage.getInstance();
        storage.writeTempFile("{\"wifi\":1}");
        File temp = cacheFiles("Tcache_").get(0);

        UploadScheduler scheduler = UploadScheduler.create(ctx);
        scheduler.start();
        // Asks to upload the temp file while the active network is not wifi; the executor wait
        // below lets that request run before the checks.
        storage.uploadIfAllowed(temp.getPath());
        storage.getExecutor().submit(() -> { }).get();
        // Reads the scheduler's private running flag by reflection, as that flag is the only sign
        // the pass has ended.
        Field running = UploadScheduler.class.getDeclaredField("running");
        running.setAccessible(true);
        waitFor(() -> !((AtomicBoolean) running.get(scheduler)).get()); // the pass stops the scheduler at its end

        assertTrue(collector.batches().isEmpty());
        assertTrue(collector.apm().isEmpty());
        assertTrue(temp.exists());
        // Skipping an upload because there is no wifi does not count as a failure, so the record's
        // failed count stays 0.
        assertEquals("0", failedCounts());

        // Switches the active network to a connected wifi one, so the same file may now be sent.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        storage.uploadIfAllowed(temp.getPath());
        waitFor(() -> !temp.exists());
        // The list must hold this body alone, so nothing was sent earlier while off wifi.
        assertEquals(List.of("{\"wifi\":1}"), collector.apm());
    }

    private static File cacheDir() {
        // The agent's cache files sit in a Testin folder under the shared base folder.
        return new File(baseDir, "Testin");
    }

    private static List<File> cacheFiles(String prefix) {
        List<File> list = new ArrayList<>();
        for (File f : cacheDir().listFiles()) {
            if (f.getName().startsWith(prefix)) list.add(f);
        }
        return list;
    }

    /** The records with this mark in the APM bodies received. */
    private List<JSONObject> records(String mark) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String body : collector.apm()) {
            // Only bodies starting with the subapm type hold network records; temp-file bodies and
            // others are skipped.
            if (!body.startsWith("{\"type\":\"subapm\"")) continue;
            JSONArray data = new JSONObject(body).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                // optString gives "" for records without a mark, so they never match.
                if (mark.equals(data.getJSONObject(i).optString("mark"))) list.add(data.getJSONObject(i));
            }
        }
        return list;
    }

    /** The failed counts of the agent's cached records, comma-separated. */
    private String failedCounts() {
        // Opens the agent's own database by its file name; it is closed in finally even if the
        // query throws.
        SQLiteDatabase db = ctx.openOrCreateDatabase("testin_agent.db", Context.MODE_PRIVATE, null);
        try (Cursor c = db.rawQuery("SELECT failed FROM records ORDER BY _id", null)) {
            List<String> counts = new ArrayList<>();
            while (c.moveToNext()) counts.add(c.getString(0));
            return String.join(",", counts);
        } finally {
            db.close();
        }
    }

    private static String read(File f) throws Exception {
        // A missing file reads as "", which count turns into 0 matches.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    private static int count(String text, String mark) {
        // The limit -1 keeps trailing empty strings, so the count stays right when the text ends
        // with the mark: "am" split on "m" gives ["a", ""], one match, while without -1 it gives
        // ["a"] and 0.
        return text.split(mark, -1).length - 1;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Any wait longer than 15 seconds fails the test rather than hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // The condition is checked again every 20 ms until it holds or the deadline passes.
            Thread.sleep(20);
        }
    }
}
