/*
 * Reads a fault from a server JSON object once, in the constructor, and exposes the three values
 * read-only. Being Serializable lets it travel in the intent extra that ViewFaultNoticeActivity
 * reads.
 */
package fault;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A service fault the server announces; code 0 means there is one to show.
 */
public class FaultInfo implements Serializable {
    private final int code;
    private final String title;
    private final String message;

    public FaultInfo(JSONObject json) {
        // A missing code becomes -1, so an answer without one never counts as a fault to show.
        this.code = json.optInt("code", -1);
        this.title = json.optString("title");
        this.message = json.optString("message");
    }

    public int getCode() {
        return this.code;
    }

    public String getTitle() {
        return this.title;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return "FaultInfo{" + this.code + ", " + this.title + "}";
    }
}
