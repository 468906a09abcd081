/*
 * Immutable page-action event built by a chained Builder, serialized with the identity held in
 * TrackerHolder.
 */
package tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user action on one of the SDK's pages.
 */
public class TrackEvent {
    private final String page;
    private final String action;
    private final String content;

    private TrackEvent(Builder builder) {
        this.page = builder.page;
        this.action = builder.action;
        this.content = builder.content;
    }

    JSONObject toJson() throws JSONException {
        // The identity is read when toJson runs, which EventReporter.reportTrack does at once;
        // events reported before TrackerHolder.init have no appId or version.
        TrackerHolder holder = TrackerHolder.getInstance();
        // The track flag marks these events apart from plain Event entries in the same report
        // queue.
        return new JSONObject().put("track", true).putOpt("appId", holder.appId).putOpt("version", holder.version)
                .putOpt("page", this.page).putOpt("action", this.action).putOpt("content", this.content);
    }

    public static class Builder {
        private String page;
        private String action;
        private String content;

        public Builder setPage(String page) {
            this.page = page;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public TrackEvent build() {
            return new TrackEvent(this);
        }
    }
}
