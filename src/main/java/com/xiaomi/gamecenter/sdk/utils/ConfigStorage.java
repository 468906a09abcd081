package com.xiaomi.gamecenter.sdk.utils;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import model.AppInfo;

/**
 * Saves the app's identity and the server's last init answer, which later starts read before the
 * server answers again.
 */
public final class ConfigStorage {
    private ConfigStorage() {
    }

    private static SharedPreferences preferences() {
        return AppEnv.getInstance().getContext().getSharedPreferences("mio_config", 0);
    }

    public static void saveAppInfo(AppInfo info) {
        preferences().edit().putString("appId", info.getAppId()).putString("sdkVersion", info.getSdkVersion()).apply();
    }

    public static void saveInitResult(JSONObject result, AppInfo info) {
        preferences().edit().putString("initResult_" + info.getAppId(), result.toString()).apply();
    }

    /**
     * The saved init answer for the app, or null when none was saved.
     */
    public static JSONObject getInitResult(String appId) {
        try {
            String saved = preferences().getString("initResult_" + appId, null);
            return saved == null ? null : new JSONObject(saved);
        } catch (JSONException e) {
            return null;
        }
    }
}
