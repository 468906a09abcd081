package com.xiaomi.gamecenter.sdk;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.log.Logger;

import java.util.concurrent.TimeUnit;

import tracking.Event;
import tracking.EventReporter;

/**
 * Reports the game's uncaught exceptions, then hands them on to the handler that was there before.
 */
public final class CrashReporter {
    private static boolean installed;

    private CrashReporter() {
    }

    public static synchronized void init(Context context) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                EventReporter.report(new Event.Builder().setName("EVENT_CRASH").setMessage(Logger.getStackTrace(throwable)).build());
                // The process is about to die, so the report is sent before handing on.
                EventReporter.flush().get(3, TimeUnit.SECONDS);
            } catch (Exception ignored) {
                // The previous handler runs whatever happened to the report.
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
