/*
 * Holds the page URL the floating button opens and the activity it opens on. init builds the
 * default from WebUrlUtils' prefix and the context's parameters, setUrl overrides it, reset
 * restores it, and open launches the page through FloatController.
 */
package page;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.utils.WebUrlUtils;

import floatview.FloatController;

import java.lang.ref.WeakReference;

/**
 * The page that the floating button opens, on the last resumed activity; the help page unless a
 * page event set another.
 */
public class PageRouter {
    private static final PageRouter instance = new PageRouter();
    /**
     * Weak, so the router never keeps a destroyed activity alive; open does nothing once it has
     * been collected.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private String defaultUrl;
    /**
     * Volatile because setUrl and open may run on different threads.
     */
    private volatile String url;

    public static PageRouter getInstance() {
        return instance;
    }

    /**
     * Must run before open; until then url is null and open does nothing.
     */
    public void init(Context context) {
        this.defaultUrl = WebUrlUtils.urlPrefix + WebUrlUtils.getUrlParams(context);
        this.url = this.defaultUrl;
    }

    public void attach(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void reset() {
        this.url = this.defaultUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Silently skips when there is no activity or no URL.
     */
    public void open() {
        Activity current = this.activity.get();
        if (current != null && this.url != null) {
            FloatController.openWebPage(current, this.url, "");
        }
    }
}
