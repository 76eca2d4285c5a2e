package com.evtador.dlagentdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {
    @Test
    public void launcherShowsLoginFormUntilTheStoredStatusIsSuccess() throws Exception {
        ActivityController<? extends Activity> login = launch();
        assertTrue(login.get() instanceof LoginActivity);
        assertTrue(((AppCompatActivity) login.get()).getSupportFragmentManager().findFragmentById(R.id.container_login) instanceof LoginFragment);
        // A turned screen brings the one form back.
        assertEquals(1, ((AppCompatActivity) login.recreate().get()).getSupportFragmentManager().getFragments().size());

        // A stored status with no picture stored still opens the home screen, and turning it keeps one grid.
        prefs.edit().putString("loginEmail", "SUCCESS").commit();
        AppCompatActivity home = (AppCompatActivity) launch().recreate().get();
        assertTrue(home instanceof DlAgentHomeActivity);
        assertEquals(1, home.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager().getFragments().size());
    }
}
