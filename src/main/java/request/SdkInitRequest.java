/*
 * Blocking request for the app's configuration from the /init endpoint.
 */
package request;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.utils.WebUrlUtils;

import org.json.JSONObject;

import model.RequestInfo;

/**
 * Asks the server for the app's configuration.
 */
public class SdkInitRequest {
    private final RequestInfo requestInfo;

    public SdkInitRequest(Context context, RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public JSONObject execute() throws Exception {
        // Blocks on the network; JSON and request failures reach the caller as exceptions.
        return WebUrlUtils.post("/init", this.requestInfo.toJson());
    }
}
