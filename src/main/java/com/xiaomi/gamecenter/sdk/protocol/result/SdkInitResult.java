/*
 * Parses the server's init answer once, at construction: the code, plus a CrashNotice only when a
 * crashNotice object is present.
 */
package com.xiaomi.gamecenter.sdk.protocol.result;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The server's init answer: its code, and a crash notice when the game must be stopped.
 */
public class SdkInitResult {
    private final int code;
    private final CrashNotice crashNotice;

    public SdkInitResult(JSONObject json) {
        // A missing code reads as 0.
        this.code = json.optInt("code");
        JSONObject notice = json.optJSONObject("crashNotice");
        // The notice is null when the key is absent or is not a JSON object.
        this.crashNotice = notice == null ? null : new CrashNotice(notice);
    }

    public int getCode() {
        return this.code;
    }

    public CrashNotice getCrashNotice() {
        return this.crashNotice;
    }

    public static class CrashNotice implements Serializable {
        private final int type;
        private final String title;
        private final String message;

        CrashNotice(JSONObject json) {
            // Missing fields become 0 and empty strings, so a notice without a type never reads as
            // 1.
            this.type = json.optInt("type");
            this.title = json.optString("title");
            this.message = json.optString("message");
        }

        /**
         * 1 stops the game with ForceInterceptActivity.
         */
        public int getType() {
            return this.type;
        }

        public String getTitle() {
            return this.title;
        }

        public String getMessage() {
            return this.message;
        }
    }
}
