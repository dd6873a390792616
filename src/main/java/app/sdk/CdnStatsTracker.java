/*
 * Collects download progress samples and passes them, grouped by name and version, to
 * EventReporter tasks, one per download. report posts each sample to a lazily created singleton,
 * which runs a StatRunnable on its own HandlerThread. The runnable notes the first time a key was
 * seen and wraps the sample in a DownloadRecord that carries that start time. It then enqueues the
 * record on the key's reporter, starting a new reporter when none exists or the old one has
 * stopped. reportError builds and starts a separate custom event directly.
 */
package app.sdk;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CdnStatsTracker {

    private static CdnStatsTracker instance;

    /**
     * Reporter per key, where the key is name + "_" + version, as in getKey. startTimes is also
     * read and written only while holding this map's lock.
     */
    private Map<String, EventReporter> tasks = new HashMap<>();

    /**
     * First-seen time in milliseconds per key. Entries are kept once added, so every later sample
     * for the same name and version is timed from that first report.
     */
    private Map<String, Long> startTimes = new HashMap<>();

    private Handler handler;

    private CdnStatsTracker() {
        // Every sample runs in posting order on this single background thread, so callers of
        // report never block on the map lock.
        HandlerThread mThread = new HandlerThread("count_time_handler_thread");
        mThread.start();
        handler = new Handler(mThread.getLooper());
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker and one thread.
     */
    private static synchronized CdnStatsTracker getInstance() {
        if (instance == null) {
            instance = new CdnStatsTracker();
        }
        return instance;
    }

    public static void report(String name, String version, long size, long current, float speed) {
        getInstance().post(name, version, size, current, speed);
    }

    public static void reportError(String message) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("er", message);
        // Built and started straight away, without the handler thread or any per-key reporter.
        ApiRequestFactory.trackCustomerEvent("cdnError", params).start();
    }


    private void post(String name, String version, long size, long current, float speed) {
        this.handler.post(new StatRunnable(name, version, size, current, speed));
    }

    public class DownloadRecord implements JsonSerializable {
        private String name, version;
        private long size, current;
        private float speed;
        private long startTime;
        /**
         * Stamped when the record is built, which happens on the handler thread, not when report
         * was called.
         */
        private long reportTime = System.currentTimeMillis();

        public DownloadRecord(String name, String version, long size, long current, float speed, long startTime) {
            this.name = name;
            this.version = version;
            this.size = size;
            this.current = current;
            this.speed = speed;
            this.startTime = startTime;
        }

        @Override
        public JSONObject toJson() {
            JSONObject result = new JSONObject();
            try {

                result.put("name", "" + name);
                result.put("version", "" + version);
                result.put("size", "" + size);
                result.put("current", "" + current);
                result.put("speed", "" + speed);
                // Whole seconds since the key's first report, using integer division; for example,
                // 125400 ms becomes 125.
                result.put("downloadTime", "" + (reportTime - startTime) / 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        public String getKey() {
            return name + "_" + version;
        }
    }

    class StatRunnable implements Runnable {

        String name;
        String version;
        long size;
        long current;
        float speed;

        public StatRunnable(String name, String version, long size, long current, float speed) {
            this.name = name;
            this.version = version;
            this.size = size;
            this.current = current;
            this.speed = speed;
        }

        @Override
        public void run() {
            synchronized (CdnStatsTracker.this.tasks) {
                String key = name + "_" + version;
                if (!startTimes.containsKey(key)) {
                    startTimes.put(key, System.currentTimeMillis());
                }
                DownloadRecord record = new DownloadRecord(name, version, size, current, speed, startTimes.get(key));
                EventReporter task = tasks.get(record.getKey());
                // A stopped reporter is replaced by a newly started one under the same key, so
                // later samples still have a live task.
                if (task == null || task.isStopped()) {
                    task = EventReporter.start();
                    tasks.put(record.getKey(), task);
                }
                task.enqueue(record);
            }
        }
    }
}
