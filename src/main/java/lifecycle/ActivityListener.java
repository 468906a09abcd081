/*
 * Callbacks from ActivityMonitor: creation and destruction arrive as class names, resume and pause
 * as activities.
 */
package lifecycle;

import android.app.Activity;

public interface ActivityListener {
    void onActivityCreated(String name);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityDestroyed(String name);

    void onAllActivitiesDestroyed();
}
