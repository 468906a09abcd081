/*
 * Tests of how the SDK reacts to the app config the server returns after consent: a crash notice,
 * an unknown app id and a fault notice. The starts helper consumes the next started intent and
 * keeps it in started, so a test can then build that activity from the intent and check its texts
 * and buttons.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.ui.ForceInterceptActivity;
import com.xiaomi.gamecenter.sdk.ui.fault.ViewFaultNoticeActivity;
import com.xiaomi.gamecenter.sdk.utils.ConfigStorage;
import com.xiaomi.gamecenter.sdk.utils.ResourceUtils;

import floatview.AppConfigStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ServerConfigTest extends SdkTestBase {
    private Intent started;

    private Activity agreedGame() {
        Activity game = startGame();
        SdkManager.getInstance().onUserAgreed(game);
        return game;
    }

    private boolean starts(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call looks at the next
        // one.
        this.started = shadowOf(this.app).getNextStartedActivity();
        return this.started != null && this.started.getComponent().getClassName().equals(screen.getName());
    }

    private static String text(Activity screen, String id) {
        return ((TextView) screen.findViewById(ResourceUtils.getId(screen, id))).getText().toString();
    }

    @Test
    public void crashNoticeStopsTheGameOnEveryResume() throws Exception {
        this.server.app(APP_ID).getJSONObject("config").put("crashNotice", new JSONObject().put("type", 1).put("title", "停服维护").put("message", "维护至十点"));
        agreedGame();
        turn(() -> starts(ForceInterceptActivity.class));
        // With a crash notice present, the rest of the config is still applied and the init result
        // is saved.
        assertTrue(AppConfigStore.getInstance().isDisplayToolBar());
        assertNotNull(ConfigStorage.getInitResult(APP_ID));
        Activity screen = Robolectric.buildActivity(ForceInterceptActivity.class, this.started).setup().get();
        assertEquals("停服维护", text(screen, "tv_title"));
        assertEquals("维护至十点", text(screen, "tv_message"));
        // Building the intercept screen does not start it again on top of itself.
        assertNull("not on itself", shadowOf(this.app).getNextStartedActivity());
        screen.onBackPressed();
        // Back leaves the screen open; only the exit button finishes it.
        assertFalse(screen.isFinishing());
        // A fresh start of the game opens the intercept screen again.
        startGame();
        assertTrue(starts(ForceInterceptActivity.class));
        screen.findViewById(ResourceUtils.getId(screen, "btn_exit")).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownAppIdShowsTheToast() throws Exception {
        // An unknown app id gives a toast and leaves the toolbar flag off.
        shadowOf(this.app.getPackageManager()).getInternalMutablePackageInfo(this.app.getPackageName())
                .applicationInfo.metaData.putString("miGameAppId", "mi_404");
        agreedGame();
        turn(() -> "AppId错误或未到开发者站配置计费信息！！！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConfigStore.getInstance().isDisplayToolBar());
    }

    @Test
    public void faultNoticeOpensItsScreen() throws Exception {
        this.server.app(APP_ID).put("fault", new JSONObject().put("title", "服务故障").put("message", "登录暂不可用"));
        agreedGame();
        turn(() -> starts(ViewFaultNoticeActivity.class));
        Activity screen = Robolectric.buildActivity(ViewFaultNoticeActivity.class, this.started).setup().get();
        assertEquals("服务故障", text(screen, "tv_title"));
        assertEquals("登录暂不可用", text(screen, "tv_message"));
        screen.findViewById(ResourceUtils.getId(screen, "btn_close")).performClick();
        assertTrue(screen.isFinishing());
    }
}
