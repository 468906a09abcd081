package antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.xiaomi.gamecenter.sdk.PlatformHooks;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.utils.WebUrlUtils;

import anti.AntiState;

import config.AppConfig;
import config.DeviceConfig;
import config.LoginConfig;

import java.lang.ref.WeakReference;

/**
 * Keeps what the anti-addiction checks need: the current activity, and the app, device and login
 * configs. A login config from the service starts a verification.
 */
public final class ActivityHolder {
    /**
     * From this service version on, the service counts the play time itself.
     */
    static final long SERVICE_CHECKS_TIME = 7000500L;
    private static final String TAG = Logger.TAG_PREFIX + ".ActivityHolder";
    private static Context context;
    private static String sdkVersion;
    private static HolderCallbacks.Checker checker;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static volatile AppConfig appConfig;
    private static volatile DeviceConfig deviceConfig;
    private static volatile LoginConfig loginConfig;

    private ActivityHolder() {
    }

    public static void init(Context ctx, String version, HolderCallbacks.Checker timeChecker) {
        context = ctx;
        sdkVersion = version;
        checker = timeChecker;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void setAppConfig(AppConfig config) {
        appConfig = config;
    }

    public static void setDeviceConfig(DeviceConfig config) {
        deviceConfig = config;
    }

    /**
     * While the SDK's anti check is on, verifies the login config on the pool with the configs
     * kept now.
     */
    public static void setLoginConfig(final LoginConfig config) {
        loginConfig = config;
        if (config == null || !AntiState.enabled) {
            return;
        }
        final AppConfig app = appConfig;
        final DeviceConfig device = deviceConfig;
        WebUrlUtils.getExecutor().submit(() -> verify(config, app, device));
    }

    private static void verify(LoginConfig config, AppConfig app, DeviceConfig device) {
        PlatformHooks.Callback hooks = PlatformHooks.getCallback();
        boolean timeLeft = hooks.getServiceVersionCode() >= SERVICE_CHECKS_TIME || checker.check();
        final Activity top = hooks.getTopActivity();
        Logger.debug(TAG, "verify " + config.verifyId + " time left " + timeLeft + " on " + top);
        if (top == null) {
            return;
        }
        if (timeLeft) {
            final String url = WebUrlUtils.getUrl("/verify?verifyId=" + Uri.encode(config.verifyId) + "&appId=" + Uri.encode(config.appId)
                    + "&pkg=" + Uri.encode(app == null ? context.getPackageName() : app.packageName)
                    + "&deviceId=" + Uri.encode(device == null ? "" : device.deviceId) + "&sdk=" + Uri.encode(sdkVersion));
            top.runOnUiThread(() -> hooks.openWebPage(top, url, ""));
        } else {
            top.runOnUiThread(() -> {
                top.finish();
                hooks.refreshActivities();
            });
        }
    }

    /**
     * Forgets the app and login configs kept for that package.
     */
    public static void clearPackage(String packageName) {
        AppConfig app = appConfig;
        if (app != null && app.packageName.equals(packageName)) {
            appConfig = null;
            loginConfig = null;
        }
    }

    /**
     * On exit: forgets the login config and the current activity.
     */
    public static void reset() {
        loginConfig = null;
        currentActivity = new WeakReference<>(null);
    }
}
