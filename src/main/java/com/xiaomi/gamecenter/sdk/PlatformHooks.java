package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * What the anti-addiction holder and the service app's push need from the running game.
 */
public final class PlatformHooks {
    private static volatile Callback callback;

    private PlatformHooks() {
    }

    public interface Callback {
        void startAntiByService(String message);

        void openWebPage(Context context, String url, String title);

        Activity getTopActivity();

        long getServiceVersionCode();

        void refreshActivities();
    }

    public static void register(Callback hooks) {
        callback = hooks;
    }

    public static Callback getCallback() {
        return callback;
    }
}
