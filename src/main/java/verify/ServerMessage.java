/*
 * Read-only view over a pushed JSON message, with fields read when asked for.
 */
package verify;

import org.json.JSONObject;

/**
 * An anti-addiction message that the service app pushes.
 */
public class ServerMessage {
    private final JSONObject json;

    public ServerMessage(JSONObject json) {
        this.json = json;
    }

    /**
     * opt methods never throw: a missing code is 0, and a missing verifyId or payload is null.
     */
    public int getCode() {
        return this.json.optInt("code");
    }

    public String getVerifyId() {
        return this.json.optString("verifyId", null);
    }

    public String getPayload() {
        return this.json.optString("payload", null);
    }

    /**
     * false when the key is missing.
     */
    public boolean isFlag() {
        return this.json.optBoolean("flag");
    }

    @Override
    public String toString() {
        // The JSON text is appended right after the class name.
        return "ServerMessage" + this.json;
    }
}
