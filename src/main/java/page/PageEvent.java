/*
 * A page's posted message parsed from JSON, with missing fields defaulted.
 */
package page;

import org.json.JSONObject;

/**
 * What an open page posts: {url, floating}.
 */
public class PageEvent {
    private final String url;
    private final boolean floating;

    public PageEvent(JSONObject json) {
        // The null fallback makes a missing url null, not an empty string.
        this.url = json.optString("url", null);
        // false when the key is missing.
        this.floating = json.optBoolean("floating");
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isFloating() {
        return this.floating;
    }

    @Override
    public String toString() {
        return "PageEvent{" + this.url + ", " + this.floating + "}";
    }
}
