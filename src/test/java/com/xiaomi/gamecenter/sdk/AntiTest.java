/*
 * Robolectric tests of the anti-addiction paths, run against a stub service app and the base
 * class's fake server. connectedGame installs the service at a given version, starts the game,
 * records consent and then waits for connection status 0. The tests push messages through the
 * stub, then inspect the latest dialog's WebView URL, the reported events, the game activity's
 * state and the answers of TimeLimitChecker.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import antiaddiction.ActivityHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import tracking.EventReporter;

import verify.TimeLimitChecker;

import stubs.ServiceApp;

public class AntiTest extends SdkTestBase {
    /**
     * A code 407 message; its verifyId v1 is expected in the opened verify page's URL.
     */
    private static final String VERIFY = "{\"code\":407,\"verifyId\":\"v1\",\"payload\":\"p\",\"flag\":true}";
    private final ServiceApp service = new ServiceApp("player-1");

    private Activity connectedGame(long serviceVersion) throws Exception {
        // Taking notices out of the fake server's app config keeps notice dialogs from becoming
        // the latest dialog that openedPage reads.
        this.server.app(APP_ID).remove("notices");
        this.service.install(this.app, serviceVersion);
        Activity game = startGame();
        SdkManager.getInstance().onUserAgreed(game);
        turn(() -> SDKConnection.getStatus() == 0);
        return game;
    }

    private String openedPage() {
        // Returns "" when no dialog was shown, otherwise the URL last loaded by the WebView with
        // id android.R.id.primary; a WebView that never loaded gives "null".
        return ShadowDialog.getLatestDialog() == null ? "" : String.valueOf(shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(android.R.id.primary)).getLastLoadedUrl());
    }

    @Test
    public void pushedMessagesReportAndOnly407Verifies() throws Exception {
        connectedGame(7000600L);
        // Four pushes: a non-407 code, an empty string, malformed JSON and a valid 407.
        this.service.pushAnti("{\"code\":400}");
        this.service.pushAnti("");
        this.service.pushAnti("{not json");
        this.service.pushAnti(VERIFY);
        turn(() -> openedPage().contains("/verify?verifyId=v1&appId=" + APP_ID));
        // Flushed only after the verify page is open, so all four pushes are queued before the
        // post.
        EventReporter.flush();
        turn(() -> reported(2331));
        // Each of the four pushes, including the empty and the malformed one, counts once under id
        // 2330, and exactly one event carries 2332.
        assertEquals(4, this.server.getReported().stream().filter(event -> event.optInt("id") == 2330).count());
        assertEquals(1, this.server.getReported().stream().filter(event -> event.optInt("id") == 2332).count());
    }

    @Test
    public void olderServicesCheckTimeFirstAndEndTheGameWithoutIt() throws Exception {
        // Uses 6010200, the lower service version, where the test name says time is checked first.
        Activity game = connectedGame(6010200L);
        this.service.pushAnti(VERIFY);
        turn(() -> openedPage().contains("verifyId=v1"));
        // With zero visitor minutes the second identical push must end the game instead of opening
        // the page.
        this.server.app(APP_ID).put("visitorMinutes", 0);
        this.service.pushAnti(VERIFY);
        turn(game::isFinishing);
        // Once the game finishes, the holder no longer reports a current activity.
        turn(() -> ActivityHolder.getCurrentActivity() == null);
    }

    @Test
    public void antiSwitchOffSkipsVerification() throws Exception {
        Activity game = connectedGame(6010200L);
        // The switch is set after connecting and before the push, so the push arrives with the
        // switch off.
        anti.AntiState.enabled = false;
        this.service.pushAnti(VERIFY);
        this.server.app(APP_ID).put("visitorMinutes", 0);
        // The expected outcome is that nothing happens, so there is no condition to wait for; the
        // sleep gives worker threads time, and idle then runs whatever they posted to the main
        // looper.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", openedPage());
        assertFalse(game.isFinishing());
    }

    @Test
    public void timeLimitCheckerAnswersFromTheAntiEndpoint() throws Exception {
        connectedGame(7000600L);
        List<String> answers = new ArrayList<>();
        TimeLimitCallback callback = new TimeLimitCallback() {
            @Override
            public void onSuccess() {
                answers.add("success");
            }

            @Override
            public void onFailure() {
                answers.add("failure");
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        };
        // Default server config answers 200, so the first answer is success.
        TimeLimitChecker.check(this.app, "visitorNoTimeLeft", 404, callback);
        turn(() -> answers.size() == 1);
        // Zero minutes makes the server answer something other than 200, which reaches onFailure.
        this.server.app(APP_ID).put("visitorMinutes", 0);
        TimeLimitChecker.check(this.app, "visitorNoTimeLeft", 404, callback);
        turn(() -> answers.size() == 2);
        // With the server stopped the request throws; it is not interrupted, so the answer becomes
        // -1 and onFailure, not onCancel.
        this.server.stop();
        TimeLimitChecker.check(this.app, "visitorNoTimeLeft", 404, callback);
        turn(() -> answers.size() == 3);
        assertEquals(List.of("success", "failure", "failure"), answers);
    }

    @Test
    public void topActivityFallsBackToTheLastLoginActivity() throws Exception {
        Activity game = connectedGame(7000600L);
        List<Integer> codes = new ArrayList<>();
        SdkManager.getInstance().login(game, (code, session) -> codes.add(code));
        turn(() -> codes.size() == 1);
        // setup runs the new activity through resume, so it becomes the top activity.
        Activity other = Robolectric.buildActivity(example.GameActivity.class).setup().get();
        assertSame(other, PlatformHooks.getCallback().getTopActivity());
        other.finish();
        // After other finishes, the top falls back to game, the activity login was called with.
        assertSame(game, PlatformHooks.getCallback().getTopActivity());
        // The version reported is the one connectedGame installed.
        assertTrue(PlatformHooks.getCallback().getServiceVersionCode() == 7000600L);
    }
}
