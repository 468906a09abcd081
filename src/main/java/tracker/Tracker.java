/*
 * Turns page events into float_page track events while a RequestInfo is set, between init and
 * clear.
 */
package tracker;

import android.content.Context;

import model.RequestInfo;

import page.PageEvent;

import tracking.EventReporter;
import tracking.TrackEvent;

/**
 * Tracks the events that the SDK's pages post, from init until cleared.
 */
public class Tracker {
    private static final Tracker instance = new Tracker();
    /**
     * Used only as an on/off flag: null means events are dropped.
     */
    private volatile RequestInfo requestInfo;

    public static Tracker getInstance() {
        return instance;
    }

    public void init(Context context, RequestInfo info) {
        this.requestInfo = info;
    }

    public void onEvent(PageEvent event) {
        // Events before init or after clear are lost, not queued.
        if (this.requestInfo == null) {
            return;
        }
        // floating true is reported as float_show and false as float_hide, with the page URL as
        // content.
        EventReporter.reportTrack(new TrackEvent.Builder().setPage("float_page").setAction(event.isFloating() ? "float_show" : "float_hide").setContent(event.getUrl()).build());
    }

    public void clear() {
        this.requestInfo = null;
    }
}
