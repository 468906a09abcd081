/*
 * Clears the SDK's folders in two ways. cleanCache removes everything under the cache folder,
 * recursively. cleanTempFiles removes only the top-level entries ending in .tmp from the cache and
 * patch folders.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;

import java.io.File;

import model.Bootstrap;

public final class CacheCleaner {
    private CacheCleaner() {
    }

    /**
     * Empties the SDK's cache folder.
     */
    public static void cleanCache(Context context) {
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // done.
        File[] files = Bootstrap.getDir(context, Bootstrap.CACHE).listFiles();
        if (files != null) {
            for (File file : files) {
                SdkFileUtils.delete(file);
            }
        }
    }

    /**
     * Deletes the temporary files that unfinished downloads leave in the SDK's folders.
     */
    public static void cleanTempFiles(Context context) {
        for (String name : new String[]{Bootstrap.CACHE, Bootstrap.PATCH}) {
            // The filter keeps only names ending in .tmp, such as the 120.jar.tmp that
            // MiPatchManager downloads into.
            File[] files = Bootstrap.getDir(context, name).listFiles((dir, fileName) -> fileName.endsWith(".tmp"));
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }
}
