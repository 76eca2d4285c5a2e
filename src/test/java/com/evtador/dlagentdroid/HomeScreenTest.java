/*
 * Checks the home screen after a real login. The toolbar and drawer header show the stored status
 * and the agent picture. The drawer's Home item starts a new home activity, and Logout asks for
 * confirmation. Cancelling keeps the login. Confirming clears it and leads to the login form, and
 * a recreated home then shows the app's default email text and logo.
 */
package com.evtador.dlagentdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeScreenTest extends AppTest {
    @Test
    public void afterLoginToolbarAndHeaderShowStatusAndAgentPicture() throws Exception {
        Activity home = login(AGENT, "agent123").get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Both views show the stored "loginEmail" value, which is the status word, not the
        // address.
        assertEquals("success", ((TextView) home.findViewById(R.id.dlagnet_toolbar).findViewById(R.id.email)).getText().toString());
        assertEquals("success", ((TextView) nav.getHeaderView(0).findViewById(R.id.headerEmail)).getText().toString());
        ImageView toolbarPicture = home.findViewById(R.id.profile);
        ImageView headerPicture = nav.getHeaderView(0).findViewById(R.id.headerImageView);
        // The pictures arrive from another thread, so the test polls instead of asserting at once.
        waitFor(() -> toolbarPicture.getDrawable() != null && headerPicture.getDrawable() != null);
    }

    @Test
    public void drawerHomeOpensNewHomeAndLogoutAsksFirst() throws Exception {
        ActivityController<? extends Activity> home = login(AGENT, "agent123");
        NavigationView nav = home.get().findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer's selection handler as a tap would.
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertEquals(DlAgentHomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure! Do you want to Logout..", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // Cancelling leaves Home checked and the stored status unchanged.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(nav.getMenu().findItem(R.id.nav_home).isChecked());
        assertEquals("success", prefs.getString("loginEmail", ""));

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The "x" default shows the key is still present, holding an empty string, rather than
        // removed.
        assertEquals("", prefs.getString("loginEmail", "x"));
        // follow starts the activity that logout started, which holds a LoginFragment in
        // container_login.
        Activity showing = follow(home).get();
        assertTrue(((LoginActivity) showing).getSupportFragmentManager().findFragmentById(R.id.container_login) instanceof LoginFragment);

        nav = home.recreate().get().findViewById(R.id.nav_view);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_email), ((TextView) nav.getHeaderView(0).findViewById(R.id.headerEmail)).getText().toString());
        ImageView headerPicture = nav.getHeaderView(0).findViewById(R.id.headerImageView);
        // The header falls back to the bundled dssmall_logo drawable.
        assertEquals(R.drawable.dssmall_logo, shadowOf(headerPicture.getDrawable()).getCreatedFromResId());
    }
}
