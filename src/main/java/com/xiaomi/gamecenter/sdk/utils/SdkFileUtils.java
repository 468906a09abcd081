/*
 * clearStaleFiles walks the cache and log folders and removes each top-level entry last modified
 * more than seven days ago. It uses delete, which empties a folder depth-first before removing the
 * folder itself.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import model.Bootstrap;

public final class SdkFileUtils {
    private static final long MAX_AGE = TimeUnit.DAYS.toMillis(7);

    private SdkFileUtils() {
    }

    /**
     * Deletes the SDK's cache and log files older than seven days.
     */
    public static void clearStaleFiles(Context context) {
        // Only entries strictly older than the cutoff go; one modified exactly seven days ago
        // stays.
        long oldest = System.currentTimeMillis() - MAX_AGE;
        for (String name : new String[]{Bootstrap.CACHE, Bootstrap.LOG}) {
            File[] files = Bootstrap.getDir(context, name).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.lastModified() < oldest) {
                        delete(file);
                    }
                }
            }
        }
    }

    static void delete(File file) {
        // listFiles is null for a plain file, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
