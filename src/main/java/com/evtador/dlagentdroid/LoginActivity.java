/*
 * Chooses the app's first screen from a flag in default shared preferences. When "loginEmail"
 * equals "success", ignoring case, it starts DlAgentHomeActivity and finishes itself; otherwise,
 * on a fresh start, it places a LoginFragment in container_login. It implements both fragments'
 * interaction listeners, so either fragment can attach to it without the attach-time exception.
 */
package com.evtador.dlagentdroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

public class LoginActivity extends AppCompatActivity implements LoginFragment.OnFragmentInteractionListener, HomeFragment.OnFragmentInteractionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Vector resource support is switched on before setContentView, so the inflated layout can
        // use vector drawables.
        super.onCreate(savedInstanceState);AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);setContentView(R.layout.activity_login);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to the empty string, so a missing key never matches "success" and the login
        // form is shown.
        String emailStatus = prefs.getString("loginEmail", "");
        if (emailStatus.equalsIgnoreCase("success"))
        {Intent loginIntent = new Intent(this, DlAgentHomeActivity.class);
            startActivity(loginIntent);
            // finish removes this activity, so Back from the home screen does not return to login.
            finish();
        }
        // On recreation the fragment manager restores the login form itself.
        else if (savedInstanceState == null) {
            LoginFragment loginFragment = new LoginFragment();
            FragmentTransaction loginTransaction = getSupportFragmentManager().beginTransaction();
            loginTransaction.add(R.id.container_login, loginFragment, "home");
            loginTransaction.commit();
            // Runs the add at once, so the login fragment exists when onCreate returns.
            getSupportFragmentManager().executePendingTransactions();
        }
    }
    @Override
    public void onFragmentInteraction(Uri uri) {}
}
