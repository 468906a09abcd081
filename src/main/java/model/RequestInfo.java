/*
 * Snapshot of app and device fields taken when constructed, serialized as JSON for each server
 * request.
 */
package model;

import com.xiaomi.gamecenter.sdk.DeviceInfo;
import com.xiaomi.gamecenter.sdk.utils.AppEnv;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What each request to the server says about the app and the device.
 */
public class RequestInfo implements Serializable {
    private final String appId;
    private final String packageName;
    private final String sdkVersion;
    private final String versionName;
    private final String versionCode;
    private final String deviceId;

    public RequestInfo(AppInfo info) {
        this.appId = info.getAppId();
        // Package name and device id are read at construction, not at send time.
        this.packageName = AppEnv.getInstance().getContext().getPackageName();
        this.sdkVersion = info.getSdkVersion();
        this.versionName = info.getVersionName();
        this.versionCode = info.getVersionCode();
        this.deviceId = DeviceInfo.getDeviceId();
    }

    public String getAppId() {
        return this.appId;
    }

    public JSONObject toJson() throws JSONException {
        // org.json's put with a null value leaves the key out, so fields that are null are absent
        // from the body rather than sent as null.
        return new JSONObject().put("appId", this.appId).put("packageName", this.packageName).put("sdkVersion", this.sdkVersion)
                .put("versionName", this.versionName).put("versionCode", this.versionCode).put("deviceId", this.deviceId);
    }
}
