package com.evtador.dlagentdroid;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;

public class LaunchTest extends AppTest {
    @Test
    public void launcherShowsLoginFormUntilTheStoredStatusIsSuccess() throws Exception {
        AppCompatActivity showing = (AppCompatActivity) launch().get();
        assertTrue(showing instanceof LoginActivity);
        assertTrue(showing.getSupportFragmentManager().findFragmentById(R.id.container_login) instanceof LoginFragment);

        prefs.edit().putString("loginEmail", "SUCCESS").putString("image", server.url() + "agent.png").commit();
        assertTrue(launch().get() instanceof DlAgentHomeActivity);
    }
}
