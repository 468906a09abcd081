/*
 * Robolectric tests of the floating button. The agreedGame helper waits until the server's config
 * has turned the toolbar on and the button sits in the activity's content view. Each test then
 * clicks the button, reads the dialog's WebView and drives the page through its JavaScript bridge.
 * The button is found by content description and the page as the primary view of the latest
 * showing dialog, so every check reads what the SDK left on screen. Further tests cover lifecycle
 * teardown, a server config with the flag off, and the page opened from the alert shown on login
 * before consent.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.xiaomi.gamecenter.sdk.utils.WebUrlUtils;

import floatview.AppConfigStore;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tracking.EventReporter;

public class FloatTest extends SdkTestBase {
    private ActivityController<example.GameActivity> agreedGame() throws Exception {
        // Removing the notices keeps notice dialogs from opening after agreement, so
        // ShadowDialog.getLatestDialog only ever sees the float's dialogs.
        this.server.app(APP_ID).remove("notices");
        ActivityController<example.GameActivity> game = Robolectric.buildActivity(example.GameActivity.class).setup();
        SdkManager.getInstance().onUserAgreed(game.get());
        // Waits until the fetched app config turns the toolbar flag on; turn fails the test if
        // that takes more than ten seconds.
        turn(AppConfigStore.getInstance()::isDisplayToolBar);
        turn(() -> {
            // Paused and resumed until the float window manager has been initialised.
            game.pause().resume();
            return button(game.get()) != null;
        });
        return game;
    }

    private static View button(Activity activity) {
        return find(activity.findViewById(android.R.id.content));
    }

    private static View find(View content) {
        ArrayList<View> found = new ArrayList<>();
        // With this flag, findViewsWithText matches views whose content description contains
        // "float", ignoring case, and the first match is taken as the button.
        content.findViewsWithText(found, "float", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    private static WebView page() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet or the latest one was dismissed, so turn(() ->
        // page() != null) waits for a new showing dialog.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.primary);
    }

    private static void post(WebView page, String json) throws Exception {
        // Calls postEvent on the object registered as "MiGameSDK", as the page's script would.
        // getMethod returns only public methods, but the declaring class may not be public, hence
        // setAccessible. Idling afterwards runs whatever the event posted to the main looper.
        Object bridge = shadowOf(page).getJavascriptInterface("MiGameSDK");
        java.lang.reflect.Method postEvent = bridge.getClass().getMethod("postEvent", String.class);
        postEvent.setAccessible(true);
        postEvent.invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void floatOpensTheRoutersPageAndFollowsItsEvents() throws Exception {
        Activity game = agreedGame().get();
        View button = button(game);
        button.performClick();
        turn(() -> page() != null);
        // The first open loads the router URL: the prefix followed by the game's query parameters.
        assertEquals(WebUrlUtils.urlPrefix + WebUrlUtils.getUrlParams(game), shadowOf(page()).getLastLoadedUrl());
        // While the page is open, an event's URL leaves the router alone; its floating flag rules.
        post(page(), "{\"url\":\"" + this.server.getUrl() + "/other\",\"floating\":false}");
        assertEquals(View.GONE, button.getVisibility());
        // After floating:false, dismissing the page does not bring the button back, and a later
        // click still loads the router URL.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, button.getVisibility());
        button.performClick();
        turn(() -> page() != null);
        assertEquals(WebUrlUtils.urlPrefix + WebUrlUtils.getUrlParams(game), shadowOf(page()).getLastLoadedUrl());
        WebView open = page();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The event goes to a page whose dialog is already dismissed; floating:true shows the
        // button again, and the next click loads that event's /other URL instead of the router.
        post(open, "{\"url\":\"" + this.server.getUrl() + "/other\",\"floating\":true}");
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        turn(() -> page() != null && String.valueOf(shadowOf(page()).getLastLoadedUrl()).endsWith("/other"));
        EventReporter.flush();
        turn(() -> this.server.getReported().stream().filter(event -> "float_page".equals(event.optString("page"))).count() == 2);
    }

    @Test
    public void lifecycleDrivesDialogFloatAndHolder() throws Exception {
        ActivityController<example.GameActivity> game = agreedGame();
        LoginDialogHelper.getInstance().onSessionTimeout();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        game.pause();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        game.resume();
        View button = button(game.get());
        game.pause().stop().destroy();
        assertNull(button.getParent());
        assertNull(antiaddiction.ActivityHolder.getCurrentActivity());
    }

    @Test
    public void noFloatWithoutTheServersFlag() throws Exception {
        this.server.app(APP_ID).getJSONObject("config").put("dispalyToolBar", "0");
        ActivityController<example.GameActivity> game = Robolectric.buildActivity(example.GameActivity.class).setup();
        SdkManager.getInstance().onUserAgreed(game.get());
        // A button that must never appear gives turn nothing to poll for, so the test waits a
        // fixed half second before the pause and resume that would otherwise add it.
        Thread.sleep(500);
        game.pause().resume();
        assertNull(button(game.get()));
    }

    @Test
    public void privacyDialogOpensItsPage() throws Exception {
        Activity game = Robolectric.buildActivity(example.GameActivity.class).setup().get();
        // Login before onUserAgreed shows an alert; clicking its positive button opens a dialog
        // whose WebView loads a fixed page.
        SdkManager.getInstance().login(game, (code, session) -> { });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        turn(() -> page() != null);
        assertEquals("http://www.gov.cn/xinwen/2020-07/30/content_5531076.htm", shadowOf(page()).getLastLoadedUrl());
    }
}
