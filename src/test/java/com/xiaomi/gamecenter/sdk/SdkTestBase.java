/*
 * Base class for the SDK tests. Before each test it clears the SDK's static and singleton state by
 * reflection, starts a local server on a free port with its data read from stubs/apps.json, and
 * writes the server's URL into the game's meta-data as miGameServer. turn polls a condition while
 * stepping the main looper in 10 ms steps, and reported checks the events the server received.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow.FloatWindowManager;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.GameActivity;
import stubs.SdkServer;

/**
 * Robolectric gives each test a new application but keeps the SDK's statics, so each test starts
 * from a new SDK state, with a server stand-in on a free port that the game's meta-data names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The server data's app id, which equals appInfo's id once agreement has stripped the prefix;
     * tests use it to reach their app's config.
     */
    protected static final String APP_ID = "2882303761517000001";
    protected Application app;
    protected SdkServer server;

    @Before
    public void startServer() throws Exception {
        // The reset runs before getApplication, so state left by the previous test never reaches
        // the new application.
        resetSdk();
        this.app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port.
        this.server = new SdkServer(0, new File("stubs/apps.json"));
        shadowOf(this.app.getPackageManager()).getInternalMutablePackageInfo(this.app.getPackageName())
                .applicationInfo.metaData.putString("miGameServer", this.server.getUrl());
    }

    @After
    public void stopServer() {
        this.server.stop();
    }

    protected static void resetSdk() throws Exception {
        // Each row holds a class, a target (null for a static field), a field name and the value
        // to set back.
        Object[][] fresh = {
                {SdkManager.class, null, "instance", null}, {SdkManager.class, null, "appInfo", null},
                {SdkManager.class, null, "loggedIn", false}, {SdkManager.class, null, "crashNotice", null},
                {SdkManager.class, null, "activityRef", null}, {SdkManager.class, null, "lastTapTime", 0L},
                {SDKConnection.class, null, "service", null}, {SDKConnection.class, SDKConnection.getInstance(), "bound", false},
                {LoginDialogHelper.class, LoginDialogHelper.getInstance(), "alertDialog", null},
                {model.AppInfo.class, null, "serviceVersionCode", 0L}, {anti.AntiState.class, null, "enabled", true},
                {core.SDKConfig.class, null, "antiEnabled", true}, {DeviceInfo.class, null, "enhanceEnabled", true},
                {account.LocalAccount.class, null, "session", null}, {floatview.FloatController.class, null, "dialog", null},
                {FloatWindowManager.class, FloatWindowManager.getInstance(), "button", null},
                {FloatWindowManager.class, FloatWindowManager.getInstance(), "floating", true},
                {floatview.AppConfigStore.class, floatview.AppConfigStore.getInstance(), "displayToolBar", null},
                {notice.NoticeManager.class, notice.NoticeManager.getInstance(), "showing", false},
                {tracking.EventReporter.class, null, "client", null},
                {antiaddiction.ActivityHolder.class, null, "currentActivity", new java.lang.ref.WeakReference<>(null)}};
        for (Object[] value : fresh) {
            // getDeclaredField sees only fields declared by that class itself, so each row must
            // name the declaring class; a renamed field throws NoSuchFieldException and fails
            // every test.
            Field field = ((Class<?>) value[0]).getDeclaredField((String) value[2]);
            field.setAccessible(true);
            field.set(value[1], value[3]);
        }
        // These collections are emptied in place rather than replaced; each row holds an instance,
        // or a class for a static field.
        for (Object[] list : new Object[][]{{lifecycle.ActivityMonitor.getInstance(), "listeners"},
                {page.PageStateManager.getInstance(), "listeners"}, {notice.NoticeManager.getInstance(), "pending"},
                {tracking.EventReporter.class, "queue"}}) {
            Class<?> type = list[0] instanceof Class ? (Class<?>) list[0] : list[0].getClass();
            Field field = type.getDeclaredField((String) list[1]);
            field.setAccessible(true);
            ((Collection<?>) field.get(list[0] instanceof Class ? null : list[0])).clear();
        }
    }

    /**
     * The example game's activity, which starts the SDK as a game does.
     */
    protected Activity startGame() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Turns the main looper until done, for at most ten seconds.
     */
    protected static void turn(BooleanSupplier done) throws InterruptedException {
        boolean finished = done.getAsBoolean();
        // Sleeping gives background threads time to run, and idleFor advances the main looper's
        // clock so delayed messages fire; the ten-second deadline uses wall-clock time.
        for (long end = System.currentTimeMillis() + 10000; !finished && System.currentTimeMillis() < end; finished = done.getAsBoolean()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("timed out", finished);
    }

    /**
     * Whether the server stand-in got an event of that id.
     */
    protected boolean reported(int id) {
        // Scans every event received so far, so an id reported earlier in the same test also
        // counts.
        return this.server.getReported().stream().anyMatch(event -> event.optInt("id") == id);
    }
}
