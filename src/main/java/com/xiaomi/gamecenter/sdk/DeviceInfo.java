package com.xiaomi.gamecenter.sdk;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import device.IdProvider;

/**
 * The device's ids and the installed service app's version.
 */
public final class DeviceInfo {
    public static String deviceId;
    /**
     * Only the analytics SDK reads the OAID; the SDK itself has no source for it.
     */
    public static String oaid = "";
    public static String androidId;
    /**
     * With enhanced info off, the device id is the install's random id instead of one derived
     * from the Android id, and the IMEI is not read.
     */
    public static boolean enhanceEnabled = true;
    private static Context context;

    private DeviceInfo() {
    }

    public static void loadDeviceInfo(Context ctx) {
        context = ctx.getApplicationContext();
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        refreshDeviceId();
    }

    public static void refreshDeviceId() {
        if (enhanceEnabled && !TextUtils.isEmpty(androidId)) {
            deviceId = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        } else {
            deviceId = IdProvider.getId();
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getOaid() {
        return oaid;
    }

    /**
     * Empty when enhanced info is off or the game lacks the phone permission.
     */
    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = enhanceEnabled ? manager.getImei() : null;
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The installed service app's version code, or -1 when it is not installed.
     */
    public static long getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(SDKConnection.SERVICE_PACKAGE, 0).getLongVersionCode();
        } catch (Exception e) {
            return -1L;
        }
    }

    public static boolean needsUpgrade(Context ctx) {
        long versionCode = getVersionCode(ctx);
        return versionCode >= 0 && versionCode < VersionConfig.getMinVersion();
    }
}
