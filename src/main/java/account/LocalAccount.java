package account;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import model.UserSession;

/**
 * This device's own account, used when the service app cannot log the player in: a uid made once
 * per app and kept, and a session token signed with the app key that the game's server can check.
 */
public final class LocalAccount {
    private static volatile UserSession session;

    private LocalAccount() {
    }

    public static synchronized void bind(Context context, String appId, String appKey) {
        SharedPreferences preferences = context.getSharedPreferences("mio_local_account", 0);
        String uid = preferences.getString(appId, null);
        if (uid == null) {
            uid = String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
            preferences.edit().putString(appId, uid).apply();
        }
        String payload = appId + ":" + uid + ":" + System.currentTimeMillis();
        session = new UserSession(uid, payload + ":" + sign(appKey, payload));
    }

    /**
     * The account that bind made last, or null before any bind.
     */
    public static UserSession getSession() {
        return session;
    }

    private static String sign(String key, String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
