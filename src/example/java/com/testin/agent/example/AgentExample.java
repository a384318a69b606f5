package com.testin.agent.example;

import android.content.Context;
import android.util.Log;

import com.testin.agent.apm.Constants;
import com.testin.agent.cache.LocalCache;
import com.testin.agent.device.DeviceInfo;
import com.testin.agent.storage.CacheStorage;
import com.testin.agent.upload.AgentConfig;
import com.testin.agent.upload.UploadScheduler;
import com.testin.agent.util.SystemUtil;

import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Collector;

/**
 * Uses the agent as a caller would, under Robolectric, against the collector stand-in: configures
 * it, records network entries and sees them uploaded, caches a crash and sees it uploaded, prints
 * the device JSON. Run with: mvn test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class AgentExample {

    @Test
    public void run() throws Exception {
        // The collector is stopped in the finally block below, so a failed step still releases it.
        Collector collector = Collector.start(0);
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            // configure: the context, the cache folder, the APM URL and the collector
            SystemUtil.init(ctx);
            // The folder and both URLs are set before any record is made or upload started, so
            // those steps see these values.
            Constants.baseDir = ctx.getFilesDir().getPath();
            Constants.apmUrl = collector.apmUrl();
            AgentConfig.config = new AgentConfig.Config(collector.url());

            // network records: the 21st flushes them into Lastsave, which is then uploaded
            CacheStorage storage = CacheStorage.getInstance();
            // Exactly 21 records are written, because the comment above ties the flush into
            // Lastsave to the 21st.
            for (int i = 1; i <= 21; i++) {
                storage.recordNetwork("{\"url\":\"http://127.0.0.1/item/" + i + "\",\"status\":200,\"tm\":"
                        + System.currentTimeMillis() + "}");
            }
            storage.uploadIfAllowed(storage.getLastSaveFile().getPath());
            System.out.println("APM upload: " + first(collector::apm));

            // a crash: cached, then uploaded by the scheduler's pass
            new LocalCache(ctx).addCrashRecord("11", Log.getStackTraceString(new RuntimeException("example crash")));
            UploadScheduler.create(ctx).start();
            System.out.println("Crash upload: " + first(collector::batches));

            System.out.println("Device: " + DeviceInfo.getInstance(ctx).toJson());
        } finally {
            // This runs on success and on failure alike.
            collector.stop();
        }
    }

    /** Waits up to 10 s for the collector's first body and returns it, cut to 300 characters. */
    private static String first(Supplier<List<String>> received) throws InterruptedException {
        // 500 polls of 20 ms give the 10 s limit. The loop ends as soon as a body arrives.
        for (int i = 0; i < 500 && received.get().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // After a timeout the list is still empty, so "(nothing)" is printed and the test does not
        // fail.
        String body = received.get().isEmpty() ? "(nothing)" : received.get().get(0);
        // Only bodies longer than 300 characters are cut. The ellipsis follows the 300 characters
        // kept.
        return body.length() > 300 ? body.substring(0, 300) + "…" : body;
    }
}
