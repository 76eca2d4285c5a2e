package com.evtador.dlagentdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.RequestHandlerServer;

/**
 * Runs the app as the phone would, against the server stand-in from stubs/; AppStart uses its steps too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String AGENT = "agent@example.com";
    RequestHandlerServer server;
    SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // The stand-in, on a free loopback port under SERVER_URL's path, and SERVER_URL pointed at it.
        server = new RequestHandlerServer(new URL(AppConstants.SERVER_URL).getPath());
        AppConstants.SERVER_URL = server.url();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        AppConstants.IOSTEST = false;
    }

    /** Starts the launcher activity from the manifest and follows what it starts. */
    static ActivityController<? extends Activity> launch() throws Exception {
        // Requests run as soon as they are executed; their answers wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        return follow(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Lets the main looper run, then starts each activity started meanwhile; returns the one showing. */
    static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> showing) throws Exception {
        idle();
        return follow(showing, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> showing, Intent intent) throws Exception {
        for (; intent != null; intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            // An intent without a component, such as the permission request, goes to the system.
            if (intent.getComponent() != null) {
                showing = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                idle();
            }
        }
        return showing;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the login form from the start and presses its button. */
    static ActivityController<? extends Activity> login(String email, String password) throws Exception {
        ActivityController<? extends Activity> showing = launch();
        ((EditText) showing.get().findViewById(R.id.email)).setText(email);
        ((EditText) showing.get().findViewById(R.id.password)).setText(password);
        showing.get().findViewById(R.id.loginButton).performClick();
        return follow(showing);
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    /** Waits, a few seconds at most, for what other threads deliver to the main looper. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Lets the clock run on, for the delayed messages of other loopers too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }
}
