/*
 * Tracks the app's live activities through the platform lifecycle callbacks and passes each event
 * on to the registered ActivityListener objects. attach registers the one shared instance with the
 * Application. The activity list is guarded by the instance's monitor, while listeners are called
 * outside that lock so a listener can call back in. An activity joins the list on create, or on
 * resume if the create was missed, and leaves on destroy or when refresh finds it finishing.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import antiaddiction.ActivityHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the game's activities and tells the listeners; when the last one is gone, they hear
 * onAllActivitiesDestroyed.
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {
    private static final ActivityMonitor instance = new ActivityMonitor();
    /**
     * Copy-on-write lets listeners be added while another thread is iterating to dispatch, without
     * locking.
     */
    private final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Plain ArrayList, so every read and write happens inside synchronized (this).
     */
    private final List<Activity> activities = new ArrayList<>();
    private Application application;

    public static ActivityMonitor getInstance() {
        return instance;
    }

    /**
     * Calling again with the same Application does nothing, so repeated calls never register
     * twice; a different Application is unregistered from the old one and starts from an empty
     * list.
     */
    public synchronized void attach(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (this.application != app) {
            if (this.application != null) {
                this.application.unregisterActivityLifecycleCallbacks(this);
            }
            this.application = app;
            // Activities of the previous Application must not keep the list non-empty.
            this.activities.clear();
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * There is no duplicate check: a listener added twice hears every event twice.
     */
    public void addListener(ActivityListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Drops the activities that are finishing or gone.
     */
    public void refresh() {
        synchronized (this) {
            // Catches activities whose destroy callback never reached this monitor, such as ones
            // that were already finishing.
            this.activities.removeIf(activity -> activity.isFinishing() || activity.isDestroyed());
        }
        // Runs even when nothing was removed, so refresh on an already empty list fires
        // onAllActivitiesDestroyed again on each call.
        notifyIfEmpty();
    }

    /**
     * The emptiness check is made under the lock, but listeners run after it is released, so the
     * list may change between the check and the calls.
     */
    private void notifyIfEmpty() {
        boolean empty;
        synchronized (this) {
            empty = this.activities.isEmpty();
        }
        if (empty) {
            for (ActivityListener listener : this.listeners) {
                listener.onAllActivitiesDestroyed();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (this) {
            // No contains check here: a create is the first time an activity is seen, and
            // onActivityResumed skips what is already listed.
            this.activities.add(activity);
        }
        for (ActivityListener listener : this.listeners) {
            listener.onActivityCreated(activity.getLocalClassName());
        }
    }

    /**
     * Also keeps activities created before attach: a game starts the SDK in its first onCreate.
     * The resumed activity is the holder's current one from the SDK's start, with no login.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (this) {
            // Without this check, the normal create-then-resume sequence would list the same
            // activity twice, and one destroy would leave it in the list.
            if (!this.activities.contains(activity)) {
                this.activities.add(activity);
            }
        }
        // The holder is set before the listeners run, so they are called with this activity
        // already current.
        ActivityHolder.setCurrentActivity(activity);
        for (ActivityListener listener : this.listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityListener listener : this.listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        boolean known;
        synchronized (this) {
            // remove returns false for an activity that was never listed.
            known = this.activities.remove(activity);
        }
        // Listeners hear every destroy, whether the activity was listed or not.
        for (ActivityListener listener : this.listeners) {
            listener.onActivityDestroyed(activity.getLocalClassName());
        }
        // Only the removal of a listed activity can empty the list. Example: the list is [A], A is
        // destroyed, remove returns true, and the list is now empty, so listeners hear
        // onAllActivitiesDestroyed; destroying an unlisted B never fires it.
        if (known) {
            notifyIfEmpty();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
