package resources;

import android.content.Context;

public final class StringResources {
    private StringResources() {
    }

    /**
     * The game's string resource of that name, or null when it has none.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
