package com.xiaomi.gamecenter.sdk.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.xiaomi.gamecenter.sdk.utils.AppEnv;

/**
 * The game's build type: a debuggable build talks to the test environment.
 */
public final class LogConfig {
    private LogConfig() {
    }

    public static boolean isTestEnvironment() {
        Context context = AppEnv.getInstance().getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
