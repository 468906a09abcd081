package verify;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.DeviceInfo;
import com.xiaomi.gamecenter.sdk.SdkManager;
import com.xiaomi.gamecenter.sdk.TimeLimitCallback;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.utils.WebUrlUtils;

import org.json.JSONObject;

/**
 * Asks the server's anti endpoint whether this device may play on.
 */
public final class TimeLimitChecker {
    private static final String TAG = Logger.TAG_PREFIX + ".TimeLimitChecker";

    private TimeLimitChecker() {
    }

    /**
     * 200 answers onSuccess; any other answer or a failed request answers onFailure, and the
     * answer noTimeLeftCode is logged under key. An interrupted request answers onCancel.
     */
    public static void check(Context context, final String key, final int noTimeLeftCode, final TimeLimitCallback callback) {
        WebUrlUtils.getExecutor().submit(() -> {
            int answer;
            try {
                JSONObject body = new JSONObject().put("deviceId", DeviceInfo.getDeviceId()).put("key", key)
                        .put("appId", SdkManager.appInfo == null ? null : SdkManager.appInfo.getAppId());
                answer = WebUrlUtils.post("/anti", body).optInt("code");
            } catch (Exception e) {
                if (Thread.currentThread().isInterrupted()) {
                    callback.onCancel();
                    return;
                }
                Logger.error(TAG, "check failed " + e);
                answer = -1;
            }
            if (answer == 200) {
                callback.onSuccess();
            } else {
                if (answer == noTimeLeftCode) {
                    Logger.debug(TAG, key);
                }
                callback.onFailure();
            }
        });
    }
}
