/*
 * Creates the SDK's cache, log and patch folders under files/mio.
 */
package model;

import android.content.Context;

import java.io.File;

/**
 * Makes the SDK's folders under the game's files dir.
 */
public final class Bootstrap {
    public static final String CACHE = "cache";
    public static final String LOG = "log";
    public static final String PATCH = "patch";

    private Bootstrap() {
    }

    public static void init(Context context) {
        for (String name : new String[]{CACHE, LOG, PATCH}) {
            getDir(context, name);
        }
    }

    /**
     * mkdirs' result is ignored: the File comes back whether the folder exists, was just made, or
     * could not be made.
     */
    public static File getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), "mio/" + name);
        dir.mkdirs();
        return dir;
    }
}
