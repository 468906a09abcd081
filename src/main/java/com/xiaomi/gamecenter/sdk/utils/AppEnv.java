package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The application context and the SDK server's base URL, read from the game's manifest meta-data
 * miGameServer.
 */
public final class AppEnv {
    private static final AppEnv instance = new AppEnv();
    private Context context;
    private String serverUrl = "";

    public static AppEnv getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        try {
            Bundle metaData = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getString("miGameServer") != null) {
                this.serverUrl = metaData.getString("miGameServer");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // The game's own package is always installed.
        }
        WebUrlUtils.urlPrefix = this.serverUrl + "/help?";
    }

    public Context getContext() {
        return this.context;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }
}
