/*
 * Singleton whose flush starts an EventReporter post without waiting on it.
 */
package stats;

import tracking.EventReporter;

public class StatsHolder {
    private static final StatsHolder instance = new StatsHolder();

    public static StatsHolder getInstance() {
        return instance;
    }

    public void flush() {
        // The returned Future is discarded, so callers don't wait for the post.
        EventReporter.flush();
    }
}
