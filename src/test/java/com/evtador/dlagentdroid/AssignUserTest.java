/*
 * Drives assigning a user from the home screen after a real login against the local server. Each
 * test grants location and logs in as AGENT. It delivers a GPS fix, types an email into the home
 * fragment's field and presses add, then checks the server's recorded requests and saved users,
 * the dialog shown, and how many HomeFragment instances exist. An assignment sends an availability
 * check (…127) before the save (…129), as the iOS test lists in order.
 */
package com.evtador.dlagentdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AssignUserTest extends AppTest {
    AppCompatActivity home;

    /**
     * Granted before the launch, so the permissions are already held when the home screen starts.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Logs the agent in from the start and gives the phone a GPS fix. */
    ActivityController<? extends Activity> loginWithFix() throws Exception {
        ActivityController<? extends Activity> showing = login(AGENT, "agent123");
        home = (AppCompatActivity) showing.get();
        // These coordinates are the ones the save is expected to carry as latitude and longitude.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered GPS listeners; idle then runs what they
        // post to the main looper.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        return showing;
    }

    /**
     * Returns the field so callers can check its validation error.
     */
    EditText assign(String email) {
        Fragment homeFragment = home.getSupportFragmentManager().findFragmentByTag("home");
        EditText field = homeFragment.getView().findViewById(R.id.email);
        field.setText(email);
        homeFragment.getView().findViewById(R.id.addButton).performClick();
        idle();
        return field;
    }

    /**
     * Counts HomeFragment instances, to show that a new home replaces the old one rather than
     * stacking on it.
     */
    long homeFragments() {
        return home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).count();
    }

    @Test
    public void freeUserIsSavedWithAgentAndFixAndANewHomeIsAdded() throws Exception {
        loginWithFix();
        assign("free@example.com");
        JSONObject save = server.saved.get(101L);
        assertEquals(7, save.getLong("dlagentid"));
        assertEquals(12.5, save.getDouble("latitude"), 0);
        assertEquals(77.25, save.getDouble("longitude"), 0);
        // The new home takes the old one's place, and only the new one listens to the GPS.
        assertEquals(1, homeFragments());
        assertEquals(1, shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void leavingWhileTheSaveIsOnTheWayDoesNotCrash() throws Exception {
        ActivityController<? extends Activity> showing = loginWithFix();
        List<Runnable> held = new ArrayList<>();
        // Background work is queued in held instead of run, so each request runs at a moment the
        // test chooses. The first run is the availability check, whose result starts the save,
        // which is queued in turn.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // Home pressed, then Back, each while the save is on its way.
        for (boolean back : new boolean[] {false, true}) {
            // Cleared on each pass, because the server answers "already assigned" for a user it
            // has saved, which would stop the second save.
            server.saved.clear();
            assign("free@example.com");
            held.remove(0).run();
            idle();
            showing.pause().stop();
            if (back) {
                showing.destroy();
            } else {
                // Stopping and saving state without destroying is what pressing Home does;
                // destroying is what Back does.
                showing.saveInstanceState(new Bundle());
            }
            held.remove(0).run();
            idle();
            assertTrue(server.saved.containsKey(101L));
        }
    }

    @Test
    public void unknownAssignedAndNonAppUsersEachShowTheirAlert() throws Exception {
        loginWithFix();
        assign("nobody@example.com");
        // The statuses usernotexist, userexistwithapp and usernotloginwithapp each map to their
        // own message.
        assertEquals("User is not yet Registered.", dialogMessage());
        assign("assigned@example.com");
        assertEquals("User is already assigned.", dialogMessage());
        assign("noapp@example.com");
        assertEquals("User is not using the mobile App", dialogMessage());
        // None of the refusals saves a user or replaces the home fragment.
        assertTrue(server.saved.isEmpty());
        assertEquals(1, homeFragments());
    }

    @Test
    public void malformedEmailShowsFieldError() throws Exception {
        loginWithFix();
        // The malformed address is rejected on the phone; the one recorded request is the login.
        assertNotNull(assign("free.example.com").getError());
        assertEquals(1, server.requests.size());
    }

    @Test
    public void offlineShowsNoNetworkDialogAndSendsNothing() throws Exception {
        loginWithFix();
        // Null network info makes NetworkChecker.isConnected return false.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assign("free@example.com");
        assertTrue(dialogMessage().startsWith("There is no internet connection"));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void iosTestSendsTheIosIdsToTheIosPage() throws Exception {
        // AppTest's @After resets the flag. Every request, login included, then goes to the iOS
        // page with 6xxxx ids.
        AppConstants.IOSTEST = true;
        loginWithFix();
        assign("free@example.com");
        assertEquals("[requesthandler_ios.jsp 60123, requesthandler_ios.jsp 60127, requesthandler_ios.jsp 60129]", server.requests.toString());
        assertEquals(7, server.saved.get(101L).getLong("dlagentid"));
    }
}
