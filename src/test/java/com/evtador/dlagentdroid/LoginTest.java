/*
 * Checks login end to end against the local server: stored preferences, the page and request id
 * sent, and the wrong-password alert. It also covers leaving mid-request and form errors that keep
 * any request from being sent.
 */
package com.evtador.dlagentdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class LoginTest extends AppTest {
    @Test
    public void agentLoginStoresStatusIdAndPictureAndOpensHome() throws Exception {
        Activity showing = login(AGENT, "agent123").get();
        assertTrue(showing instanceof DlAgentHomeActivity);
        assertEquals("success", prefs.getString("loginEmail", ""));
        assertEquals(7, prefs.getLong("dlagentid", 0));
        assertEquals(server.url() + "agent.png", prefs.getString("image", ""));
        // Exactly one request is sent, on the Android page with id 50123.
        assertEquals("[requesthandler_android.jsp 50123]", server.requests.toString());
    }

    @Test
    public void wrongPasswordShowsAlertAndStoresNothing() throws Exception {
        Activity showing = login(AGENT, "wrong").get();
        assertTrue(showing instanceof LoginActivity);
        assertFalse(showing.isFinishing());
        assertEquals("Email or Password is wrong.", dialogMessage());
        // A "failure" status commits nothing, so preferences stay empty and the login activity
        // stays open.
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void leavingWhileTheLoginIsOnTheWayDoesNotCrash() throws Exception {
        ActivityController<? extends Activity> showing = launch();
        List<Runnable> held = new ArrayList<>();
        // Holds the login's background work until after the activity is destroyed. onPostExecute
        // then finds getActivity() null and drops the answer.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((EditText) showing.get().findViewById(R.id.email)).setText(AGENT);
        ((EditText) showing.get().findViewById(R.id.password)).setText("agent123");
        showing.get().findViewById(R.id.loginButton).performClick();
        showing.pause().stop().destroy();
        held.remove(0).run();
        idle();
        // The request still reaches the server even though its answer is discarded.
        assertEquals("[requesthandler_android.jsp 50123]", server.requests.toString());
    }

    @Test
    public void malformedEmailAndEmptyPasswordShowFieldErrorsWithoutRequest() throws Exception {
        Activity showing = login("agent.example", "").get();
        assertNotNull(((EditText) showing.findViewById(R.id.email)).getError());
        assertNotNull(((EditText) showing.findViewById(R.id.password)).getError());
        // Validation fails on both fields, so onValidationSucceeded never runs and nothing is
        // sent.
        assertTrue(server.requests.isEmpty());
    }
}
