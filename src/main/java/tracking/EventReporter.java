package tracking;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.utils.WebUrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues events and track events, from any part and from before init too, and posts them to the
 * server's report endpoint when flushed. A failed post puts its events back in the queue.
 */
public final class EventReporter {
    private static final String TAG = Logger.TAG_PREFIX + ".EventReporter";
    private static final List<JSONObject> queue = new ArrayList<>();
    private static final Object postLock = new Object();
    private static JSONObject client;

    private EventReporter() {
    }

    public static synchronized void initReporter(Context context, String appId, String channel, String sdkVersion, int versionCode, String baseChannel) {
        try {
            client = new JSONObject().put("appId", appId).put("packageName", context.getPackageName()).put("channel", channel)
                    .put("sdkVersion", sdkVersion).put("versionCode", versionCode).put("baseChannel", baseChannel);
        } catch (Exception e) {
            Logger.error(TAG, Logger.getStackTrace(e));
        }
    }

    public static void report(Event event) {
        try {
            add(event.toJson());
        } catch (Exception e) {
            Logger.error(TAG, Logger.getStackTrace(e));
        }
    }

    public static void reportTrack(TrackEvent event) {
        try {
            add(event.toJson());
        } catch (Exception e) {
            Logger.error(TAG, Logger.getStackTrace(e));
        }
    }

    private static synchronized void add(JSONObject event) {
        queue.add(event);
    }

    /**
     * Posts what is queued on the pool; before initReporter the events stay queued. Posts run one
     * at a time, each taking the whole queue, so the server gets the events in report order.
     */
    public static Future<?> flush() {
        return WebUrlUtils.getExecutor().submit(() -> {
            synchronized (postLock) {
                List<JSONObject> events;
                JSONObject body;
                synchronized (EventReporter.class) {
                    if (client == null || queue.isEmpty()) {
                        return;
                    }
                    events = new ArrayList<>(queue);
                    body = client;
                    queue.clear();
                }
                try {
                    WebUrlUtils.post("/report", new JSONObject(body.toString()).put("events", new JSONArray(events)));
                } catch (Exception e) {
                    Logger.error(TAG, "report failed " + e);
                    synchronized (EventReporter.class) {
                        queue.addAll(0, events);
                    }
                }
            }
        });
    }
}
