/*
 * Wraps one notice's JSON object and reads each field from it on every call rather than copying
 * it.
 */
package com.xiaomi.gamecenter.sdk.protocol.result;

import org.json.JSONObject;

/**
 * One notice from the server: type 0 text, 1 image, 2 scheme.
 */
public class NoticeResult {
    private final JSONObject json;

    public NoticeResult(JSONObject json) {
        this.json = json;
    }

    public String getNoticeId() {
        return this.json.optString("noticeId");
    }

    public int getType() {
        // A missing or non-numeric type gives -1, outside the known 0 to 2.
        return this.json.optInt("type", -1);
    }

    public String getTitle() {
        return this.json.optString("title");
    }

    public String getContent() {
        return this.json.optString("content");
    }

    public String getImageUrl() {
        // An absent field gives null here, while title and content give an empty string.
        return this.json.optString("imageUrl", null);
    }

    public String getScheme() {
        return this.json.optString("scheme", null);
    }

    @Override
    public String toString() {
        return "NoticeResult" + this.json;
    }
}
