/*
 * Singleton holding the appId and version that TrackEvent adds to each event.
 */
package tracking;

import android.content.Context;

/**
 * The app identity that track events carry.
 */
public class TrackerHolder {
    private static final TrackerHolder instance = new TrackerHolder();
    /**
     * Package-private so TrackEvent reads it directly; volatile so a write from init is seen by
     * other threads.
     */
    volatile String appId;
    volatile String version;

    public static TrackerHolder getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String version) {
        this.appId = appId;
        this.version = version;
    }
}
