/*
 * Login and exit tests, with an optional service app installed at a chosen version code; a version
 * of 0 installs nothing and the SDK logs in with a local account. The login helper calls
 * SdkManager.login, waits until the callback adds a code, and keeps the session, so each call
 * returns the code of that call alone. Failure cases read the text and buttons of the latest
 * dialog by resource id, and the anti-switch and exit tests read the state the service app
 * records.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.achievement.MiAchievementManager;
import com.xiaomi.gamecenter.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import model.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ServiceApp;

public class LoginTest extends SdkTestBase {
    /**
     * One service app per test; the tests set its signedIn flag and read its recorded antiSwitches
     * and initReports.
     */
    private final ServiceApp service = new ServiceApp("player-1");
    private final List<Integer> codes = new ArrayList<>();
    private UserSession session;

    private Activity agreedGame(long serviceVersion) throws Exception {
        // Zero or below skips the install, leaving only the local account.
        if (serviceVersion > 0) {
            this.service.install(this.app, serviceVersion);
        }
        this.server.app(APP_ID).remove("notices");
        Activity game = startGame();
        SdkManager.getInstance().onUserAgreed(game);
        return game;
    }

    private int login(Activity game) throws Exception {
        // Remembering the count means only this call's answer is returned, even if an earlier call
        // has answered too.
        int before = this.codes.size();
        SdkManager.getInstance().login(game, (code, result) -> {
            this.codes.add(code);
            this.session = result;
        });
        turn(() -> this.codes.size() > before);
        // Idles once more so the dialogs or toasts a failure posts are shown before the caller
        // checks them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return this.codes.get(before);
    }



    private TextView text(String id) {
        return ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(this.app, id));
    }

    @Test
    public void localLoginKeepsTheDevicesUid() throws Exception {
        Activity game = agreedGame(0);
        assertEquals(0, login(game));
        String uid = this.session.getUid();
        assertTrue(SdkManager.isLoggedIn());
        assertEquals(this.session, SdkManager.getInstance().getUserSession());
        // A second local login keeps the uid stored by the first.
        assertEquals(0, login(game));
        assertEquals(uid, this.session.getUid());
    }

    @Test
    public void serviceLoginTakesTheServicesSession() throws Exception {
        Activity game = agreedGame(7000600L);
        assertEquals(0, login(game));
        // With version 7000600 the uid and session come from the service's fuid and milink token,
        // and the achievement manager gets the same uid as a long.
        assertEquals(this.service.getFuid(APP_ID), this.session.getUid());
        assertEquals(this.service.getMilinkProps(APP_ID).getToken(), this.session.getSession());
        assertEquals(Long.valueOf(this.session.getUid()), MiAchievementManager.getInstance().fuid);
        assertTrue(this.service.initReports.contains(APP_ID + "@" + this.app.getPackageName()));
    }

    @Test
    public void serviceFailuresShowTheirDialogsAndFail() throws Exception {
        Activity game = agreedGame(7000600L);
        // When signedIn is false the service refuses, and the SDK shows a dialog and answers
        // CODE_LOGIN_FAILED.
        this.service.signedIn = false;
        assertEquals(LoginHelper.CODE_LOGIN_FAILED, login(game));
        assertEquals("《游戏服务》登录失败，请重启游戏后重试", text("tv_info").getText().toString());
        // The service is replaced by an old version.
        this.service.install(this.app, 500000L);
        assertEquals(LoginHelper.CODE_LOGIN_FAILED, login(game));
        assertEquals("《游戏服务》版本过低，请升级后再登录", text("tv_info").getText().toString());
        // Left restarts the game; right has no browser here and says so.
        text("btn_right").performClick();
        assertEquals("需要浏览器才能打开链接", ShadowToast.getTextOfLatestToast());
        text("btn_left").performClick();
        // The left button starts the game's own package again and closes the dialog.
        assertEquals(game.getPackageName(), shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unansweredServiceShowsTheTimeOutDialog() throws Exception {
        // With the service action unbindable, the connection never answers and the SDK fails by
        // timing out.
        shadowOf(this.app).declareActionUnbindable(SDKConnection.SERVICE_ACTION);
        Activity game = agreedGame(7000600L);
        assertEquals(LoginHelper.CODE_LOGIN_FAILED, login(game));
        assertEquals("连接《游戏服务》超时，请稍后重试", text("tv_info").getText().toString());
        text("btn_close").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The game's screen is recreated: the next time-out shows on the new one.
        game.finish();
        Activity next = startGame();
        assertEquals(LoginHelper.CODE_LOGIN_FAILED, login(next));
        // The dialog's owner is the new activity, so the time-out dialog follows the current
        // screen, not the finished one.
        assertSame(next, ShadowDialog.getLatestDialog().getOwnerActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginRefusesWhileBusyBeforeConsentAndOffline() throws Exception {
        Activity game = startGame();
        // Before consent, login answers nothing and only shows an alert.
        SdkManager.getInstance().login(game, (code, result) -> this.codes.add(code));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("SDK接入错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(this.codes.isEmpty());
        SdkManager.getInstance().onUserAgreed(game);
        SdkManager.getInstance().login(game, (code, result) -> this.codes.add(code));
        // The login started just above is still running, so this one answers -18006; turn then
        // waits for that earlier call to answer too.
        assertEquals(-18006, login(game));
        turn(() -> this.codes.size() == 2);
        // With no active network, login fails and shows a toast.
        shadowOf((ConnectivityManager) this.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(LoginHelper.CODE_LOGIN_FAILED, login(game));
        assertEquals("网络错误，无法登录，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectingSetsTheServicesAntiSwitches() throws Exception {
        // With antiEnabled off before connecting, the service gets true for both the anti and
        // heartBeat switches keyed by package, and AntiState stays disabled.
        core.SDKConfig.antiEnabled = false;
        agreedGame(7000600L);
        String pkg = this.app.getPackageName();
        turn(() -> this.service.antiSwitches.size() == 2);
        assertEquals(true, this.service.antiSwitches.get("anti:" + pkg));
        assertEquals(true, this.service.antiSwitches.get("heartBeat:" + pkg));
        assertFalse(anti.AntiState.enabled);
        resetSdk();
        LoginDialogHelper.getInstance().attachContext(this.app);
        // With serviceVersionCode 6010100, disableAntiService adds no switches and AntiState is
        // enabled again.
        model.AppInfo.serviceVersionCode = 6010100L;
        LoginDialogHelper.getInstance().disableAntiService(this.service);
        assertEquals(2, this.service.antiSwitches.size());
        assertTrue(anti.AntiState.enabled);
    }

    @Test
    public void exitFollowsTheAccount() throws Exception {
        List<Integer> exits = new ArrayList<>();
        Activity game = agreedGame(7000600L);
        assertEquals(0, login(game));
        // The first exit only shows a toast; the second call answers 10001 and logs the player
        // out.
        SdkManager.getInstance().exit(game, exits::add);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("再按一次将会退出", ShadowToast.getTextOfLatestToast());
        SdkManager.getInstance().exit(game, exits::add);
        turn(() -> exits.size() == 1);
        assertEquals(10001, (int) exits.get(0));
        assertFalse(SdkManager.isLoggedIn());
        // Beside a service too old for its accounts, the local account asks the connected service.
        resetSdk();
        // Version 500000 keeps the local account even with a service installed; its exit still
        // answers 10001 and clears the session.
        game = agreedGame(500000L);
        assertEquals(0, login(game));
        assertTrue(SdkManager.getInstance().getAccountAdapter().isLocalAccount());
        SdkManager.getInstance().exit(game, exits::add);
        turn(() -> exits.size() == 2);
        assertEquals(10001, (int) exits.get(1));
        assertNull(SdkManager.getInstance().getUserSession());
        // While loginInProgress is set, exit answers -18006, the same busy code that login gives.
        SdkManager.getInstance().loginInProgress = true;
        SdkManager.getInstance().exit(game, exits::add);
        turn(() -> exits.size() == 3);
        assertEquals(-18006, (int) exits.get(2));
    }
}
