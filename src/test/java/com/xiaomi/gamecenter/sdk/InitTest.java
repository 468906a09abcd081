/*
 * Tests of SDK start-up: creating the instance, consent through onUserAgreed, the app id and key
 * read from the game's meta-data, and the toasts of the main handler. A shared callback records
 * each ready and error answer as a string in calls, so a test can compare the whole order of
 * answers at once.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import model.AppInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tracking.EventReporter;

public class InitTest extends SdkTestBase {
    private final List<String> calls = new ArrayList<>();
    private final InitCallback callback = new InitCallback() {
        @Override
        public void onReady() {
            calls.add("ready");
        }

        @Override
        public void onError(String message, int code) {
            calls.add("error " + message + " " + code);
        }
    };

    @Test
    public void createInstanceAnswersReadyThenErrorOnceEachCall() {
        SdkManager.createInstance(this.app, new AppInfo(), this.callback);
        SdkManager first = SdkManager.getInstance();
        SdkManager.createInstance(this.app, new AppInfo(), this.callback);
        assertSame(first, SdkManager.getInstance());
        // Each createInstance call answers onReady and then onError(null, -1), and the second call
        // keeps the first instance.
        assertEquals(List.of("ready", "error null -1", "ready", "error null -1"), this.calls);
    }

    @Test
    public void agreeingStripsPrefixesSavesConsentAndReportsEvents() throws Exception {
        Activity game = startGame();
        SdkManager.getInstance().onUserAgreed(game);
        // After agreement, appInfo holds the id and key without the prefix carried by the
        // meta-data.
        assertEquals("2882303761517000001", SdkManager.appInfo.getAppId());
        assertEquals("5461751000001", SdkManager.appInfo.getAppKey());
        // Event 2020 arrives without help; 4091 arrives only after the queue is flushed.
        turn(() -> reported(2020));
        EventReporter.flush();
        turn(() -> reported(4091));
        // The next start agrees by itself.
        resetSdk();
        // After resetSdk, the saved consent lets createInstance fill appInfo without another
        // onUserAgreed.
        SdkManager.createInstance(this.app, new AppInfo(), this.callback);
        assertNotNull(SdkManager.appInfo);
    }

    @Test
    public void appIdOrKeyWithoutPrefixOrMissingIsRejected() throws Exception {
        Activity game = startGame();
        Bundle metaData = org.robolectric.Shadows.shadowOf(this.app.getPackageManager())
                .getInternalMutablePackageInfo(this.app.getPackageName()).applicationInfo.metaData;
        // First a key without its prefix, then no key at all; both must make onUserAgreed throw.
        metaData.putString("miGameAppKey", "5461751000001");
        assertRejected(game);
        metaData.remove("miGameAppKey");
        assertRejected(game);
    }

    private void assertRejected(Activity game) throws Exception {
        resetSdk();
        SdkManager.createInstance(game, new AppInfo(), this.callback);
        try {
            SdkManager.getInstance().onUserAgreed(game);
            // Reached only if onUserAgreed returned normally, which fails the test.
            throw new AssertionError("accepted");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("mi_"));
        }
    }

    @Test
    public void mainHandlerToastsShowTheirTexts() {
        startGame();
        // Posts message 5 to the main handler; idling runs it so the latest toast can be compared.
        SdkManager.mainHandler.sendEmptyMessage(5);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("没有网络，操作失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }
}
