/*
 * Performs a login synchronously on the calling thread. With the service account it needs a bound
 * service at a high enough version, then pairs the service's fuid with the token from its milink
 * props. Otherwise it takes the session LocalAccount.bind made last. On success it marks
 * SdkManager logged in and stores the session in appInfo. The callback gets 0 with the session or
 * CODE_LOGIN_FAILED with null. checkConnected(true) may block for seconds waiting on the main
 * thread, so start must not run there.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.LoginType;
import com.xiaomi.gamecenter.sdk.log.Logger;

import account.LocalAccount;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import milink.MilinkProps;
import model.UserSession;

/**
 * Runs one login on the calling worker thread, with the account that the adapter holds.
 */
public final class LoginHelper {
    /**
     * The callback's code for a login that did not succeed.
     */
    public static final int CODE_LOGIN_FAILED = -102;
    /**
     * Seeded with the current time and incremented atomically, so ids keep rising and stay
     * distinct within the process, even across threads.
     */
    private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

    private LoginHelper() {
    }

    public static long generateSequenceId() {
        return sequence.incrementAndGet();
    }

    public static void start(Activity activity, LoginCallback callback, LoginType type, String extra) {
        SdkManager manager = SdkManager.getInstance();
        UserSession session = null;
        try {
            // An adapter with no status yet fails this test and takes the local branch.
            if (manager.getAccountAdapter().isServiceAccount()) {
                session = serviceSession(manager, activity);
            } else {
                session = LocalAccount.getSession();
                if (session == null) {
                    notifyListener(SDKConnection.GameConnectionListener::onLoginFailed);
                }
            }
        } catch (Exception e) {
            // An exception leaves session null, so the callback reports failure, possibly without
            // any listener notice.
            Logger.error(SdkManager.TAG, "login error" + Logger.getStackTrace(e));
        } finally {
            // The flag is cleared before the callback runs, so the callback itself may start
            // another login.
            manager.setLoginInProgressFlag(false);
        }
        if (session != null) {
            SdkManager.loggedIn = true;
            SdkManager.appInfo.setUserSession(session);
            notifyListener(SDKConnection.GameConnectionListener::onSessionEnd);
            callback.onLoginResult(0, session);
        } else {
            callback.onLoginResult(CODE_LOGIN_FAILED, null);
        }
    }

    /**
     * The service's session, or null after telling the listener why there is none.
     */
    private static UserSession serviceSession(SdkManager manager, Activity activity) {
        // A nonzero status means the service is still not connected after the bind and the wait of
        // up to 5 s.
        if (SDKConnection.checkConnected(true) != 0) {
            notifyListener(SDKConnection.GameConnectionListener::onSessionTimeout);
            return null;
        }
        if (DeviceInfo.needsUpgrade(activity)) {
            notifyListener(SDKConnection.GameConnectionListener::onLoginUpgradeRequired);
            return null;
        }
        String fuid = manager.getFuidFromService();
        MilinkProps props = manager.getMilinkProps();
        // A missing fuid or missing props fails the whole login.
        if (fuid == null || props == null) {
            notifyListener(SDKConnection.GameConnectionListener::onLoginFailed);
            return null;
        }
        return new UserSession(fuid, props.getToken());
    }

    /**
     * The listener shows dialogs, so it is called on the main thread, ahead of the callback.
     */
    private static void notifyListener(Consumer<SDKConnection.GameConnectionListener> call) {
        SdkManager.mainHandler.post(() -> call.accept(LoginDialogHelper.getInstance()));
    }
}
