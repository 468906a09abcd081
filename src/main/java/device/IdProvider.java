package device;

import android.content.SharedPreferences;

import com.xiaomi.gamecenter.sdk.utils.AppEnv;

import java.util.UUID;

/**
 * A random id made on first use and kept for as long as the game stays installed.
 */
public final class IdProvider {
    private IdProvider() {
    }

    public static synchronized String getId() {
        SharedPreferences preferences = AppEnv.getInstance().getContext().getSharedPreferences("mio_device", 0);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }
}
