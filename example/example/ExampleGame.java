/*
 * Runs one scripted play session as a Robolectric test and prints each answer. play starts
 * SdkServer on port 18080, installs ServiceApp for "player-1" and builds GameActivity, whose
 * onCreate creates the SDK. It then agrees, logs in and taps exit up to twice, and prints how many
 * events the server recorded. Callback codes land in one-element arrays, and turn pumps the main
 * looper until the awaited code appears.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.SdkManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.SdkServer;
import stubs.ServiceApp;

/**
 * Plays the example game on Robolectric's phone, with the server and service app stand-ins:
 * start, agree, log in, exit, printing what each returned. Run: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleGame.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status is 0 only when the test passed and 1 otherwise, so a script can check
        // the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        SdkServer server = new SdkServer(18080, new File("stubs/apps.json"));
        new ServiceApp("player-1").install(RuntimeEnvironment.getApplication(), 7000600L);
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        SdkManager sdk = SdkManager.getInstance();
        sdk.onUserAgreed(game);
        System.out.println("agreed: app id " + sdk.getAppInfo().getAppId());
        // Integer.MIN_VALUE means no answer yet, because 0 is success and failures such as -102
        // are also real codes; the array lets the lambda write it.
        int[] loginCode = {Integer.MIN_VALUE};
        sdk.login(game, (code, session) -> {
            loginCode[0] = code;
            System.out.println("login: " + code + " uid " + (session == null ? null : session.getUid()));
        });
        turn(() -> loginCode[0] != Integer.MIN_VALUE);
        int[] exitCode = {0};
        // A tap that ends with a toast rather than a code leads to a second tap, and a nonzero
        // code stops the loop.
        for (int tap = 1; tap <= 2 && exitCode[0] == 0; tap++) {
            sdk.exit(game, code -> exitCode[0] = code);
            turn(() -> exitCode[0] != 0 || ShadowToast.getLatestToast() != null);
            System.out.println("exit tap " + tap + ": " + (exitCode[0] != 0 ? exitCode[0] : ShadowToast.getTextOfLatestToast()));
        }
        System.out.println("events reported to the server: " + server.getReported().size());
        server.stop();
    }

    /**
     * Turns the main looper, opening the activities the SDK starts, until done or 10 s passed.
     */
    private static void turn(BooleanSupplier done) throws Exception {
        // done is checked before each round, so turn returns at once if it already holds; rounds
        // sleep 20 ms of real time and stop after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Robolectric only records started intents, so each one with a component is popped and
            // its activity is built and set up with that intent, letting the SDK's screens run.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                System.out.println("opened " + started.getComponent().getClassName());
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
            }
        }
    }
}
