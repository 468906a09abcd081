/*
 * Starts the hot-patch manager with an info provider and a callback, and turns each patch phase
 * into an analytics event. The provider gives the patch service an app id chosen by the
 * test-environment flag, a fixed version code string, device properties and the environment flag
 * itself. The callback forwards log lines to Logger and reports every start and end of the
 * overall, local, remote, request, download and file phases under the name EVENT_UPDATE. Every
 * method first checks PatchProxy and returns its result or skips its body when that result is
 * supported.
 */
package com.xiaomi.gamecenter.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.log.LogConfig;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.MiPatchCallback;
import com.xiaomi.gamecenter.sdk.robust.MiPatchInfoProvider;
import com.xiaomi.gamecenter.sdk.robust.MiPatchManager;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.HashMap;

import tracking.Event;
import tracking.EventReporter;

/**
 * Abstract and with only static members, so it is used through initPatch and never instantiated.
 */
public abstract class PatchInitializer {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Each call creates a new MiPatchManager and hands it the context, provider and callback
     * through init.
     */
    public static void initPatch(Context context, String appId) {
        if (PatchProxy.proxy(new Object[]{context, appId}, null, changeQuickRedirect, true, 216, new Class[]{Context.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        new MiPatchManager().init(context, new MiPatchInfoProvider() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public String getAppId() {
                PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 218, new Class[0], String.class);
                if (patchProxyResult.isSupported) {
                    return (String) patchProxyResult.result;
                }
                // Chooses the app id string from the same LogConfig flag that isTestEnvironment
                // returns, so the id and the reported environment always agree.
                return LogConfig.isTestEnvironment() ? "YOUR_TEST_PATCH_APP_ID" : "YOUR_PATCH_APP_ID";
            }

            @Override
            public String getVersionCode() {
                // A fixed string, not read from the package manager, so it only changes when this
                // code changes.
                return "3040300";
            }

            @Override
            public HashMap getProperties() {
                PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 219, new Class[0], HashMap.class);
                if (patchProxyResult.isSupported) {
                    return (HashMap) patchProxyResult.result;
                }
                // An empty or null device id makes the provider return null instead of a map.
                if (TextUtils.isEmpty(DeviceInfo.getDeviceId())) {
                    return null;
                }
                HashMap properties = new HashMap();
                // The only property sent is the OAID, even though the check above tests the device
                // id.
                properties.put("oaid", DeviceInfo.getOaid());
                return properties;
            }

            @Override
            public String getExtra() {
                // No extra data is supplied to the patch manager.
                return null;
            }

            @Override
            public boolean isTestEnvironment() {
                PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 217, new Class[0], Boolean.TYPE);
                if (patchProxyResult.isSupported) {
                    return ((Boolean) patchProxyResult.result).booleanValue();
                }
                return LogConfig.isTestEnvironment();
            }
        }, new MiPatchCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void log(String tag, String message) {
                if (PatchProxy.proxy(new Object[]{tag, message}, this, changeQuickRedirect, false, 220, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Log lines from the patch manager go straight to the SDK logger under their own
                // tag.
                Logger.log(tag, message);
            }

            @Override
            public void onMiPatchStart() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 221, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Codes follow one pattern: each start code N has success N+1 and failure N+2. For
                // example, overall start 8100 ends as 8101 or 8102, and file start 8115 ends as
                // 8116 or 8117.
                EventReporter.report(new Event.Builder().setName("EVENT_UPDATE").setCode(8100).build());
            }

            @Override
            public void onMiPatchEnd(boolean success, String message) {
                // The success flag reaches PatchProxy as byte 1 or 0, and the message is not
                // included in the event.
                if (PatchProxy.proxy(new Object[]{Byte.valueOf(success ? (byte) 1 : 0), message}, this, changeQuickRedirect, false, 222, new Class[]{Boolean.TYPE, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                EventReporter.report(new Event.Builder().setName("EVENT_UPDATE").setCode(success ? 8101 : 8102).build());
            }

            @Override
            public void onMiPatchLocalStart() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 223, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Local patch phase: 8103 at start, then 8104 or 8105.
                EventReporter.report(new Event.Builder().setName("EVENT_UPDATE").setCode(8103).build());
            }

            @Override
            public void onMiPatchLocalEnd(boolean success, String message) {
                if (PatchProxy.proxy(new Object[]{Byte.valueOf(success ? (byte) 1 : 0), message}, this, changeQuickRedirect, false, 224, new Class[]{Boolean.TYPE, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                EventReporter.report(new Event.Builder().setName("EVENT_UPDATE").setCode(success ? 8104 : 8105).build());
            }

            @Override
            public void onMiPatchRemoteStart() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 225, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Remote patch phase: 8106 at start, then 8107 or 8108.
                EventReporter.report(new Event.Builder().setName("EVENT_UPDATE").setCode(8106).build());
            }

            @Override
            public void onMiPatchRemoteEnd(boolean success, String message) {
                if (PatchProxy.proxy(new Object[]{Byte.valueOf(success ? (byte) 1 : 0), message}, this, changeQuickRedirect, false, 226, new Class[]{Boolean.TYPE, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                EventReporter.report(new Event.Builder().setName("EVENT_UPDATE").setCode(success ? 8107 : 8108).build());
            }

            @Override
            public void onPatchRequestStart() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 227, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Patch request phase: 8109 at start, then 8110 or 8111.
                EventReporter.report(new Event.Builder().setName("EVENT_UPDATE").setCode(8109).build());
            }

            @Override
            public void onPatchRequestEnd(boolean success, String message) {
                if (PatchProxy.proxy(new Object[]{Byte.valueOf(success ? (byte) 1 : 0), message}, this, changeQuickRedirect, false, 228, new Class[]{Boolean.TYPE, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                EventReporter.report(new Event.Builder().setName("EVENT_UPDATE").setCode(success ? 8110 : 8111).build());
            }

            @Override
            public void onPatchDownloadStart() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 229, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Download phase: 8112 at start, then 8113 or 8114.
                EventReporter.report(new Event.Builder().setName("EVENT_UPDATE").setCode(8112).build());
            }

            @Override
            public void onPatchDownloadEnd(boolean success, String message) {
                if (PatchProxy.proxy(new Object[]{Byte.valueOf(success ? (byte) 1 : 0), message}, this, changeQuickRedirect, false, 230, new Class[]{Boolean.TYPE, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                EventReporter.report(new Event.Builder().setName("EVENT_UPDATE").setCode(success ? 8113 : 8114).build());
            }

            @Override
            public void onPatchFileStart() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 231, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Patch file phase: 8115 at start, then 8116 or 8117.
                EventReporter.report(new Event.Builder().setName("EVENT_UPDATE").setCode(8115).build());
            }

            @Override
            public void onPatchFileEnd(boolean success, String message) {
                if (PatchProxy.proxy(new Object[]{Byte.valueOf(success ? (byte) 1 : 0), message}, this, changeQuickRedirect, false, 232, new Class[]{Boolean.TYPE, String.class}, Void.TYPE).isSupported) {
                    return;
                }
                EventReporter.report(new Event.Builder().setName("EVENT_UPDATE").setCode(success ? 8116 : 8117).build());
            }
        });
    }
}
