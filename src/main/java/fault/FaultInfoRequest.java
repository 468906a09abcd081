/*
 * Posts the request info as JSON to the /fault path and wraps the answer in a FaultInfo.
 */
package fault;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.utils.WebUrlUtils;

import model.RequestInfo;

public class FaultInfoRequest {
    private final RequestInfo requestInfo;

    /**
     * The context is not kept; only the request info is.
     */
    public FaultInfoRequest(Context context, RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    /**
     * Blocking; null when the request fails.
     */
    public FaultInfo execute() {
        try {
            return new FaultInfo(WebUrlUtils.post("/fault", this.requestInfo.toJson()));
        } catch (Exception e) {
            Logger.error(Logger.TAG_PREFIX + ".FaultInfoRequest", "fault request failed " + e);
            return null;
        }
    }
}
