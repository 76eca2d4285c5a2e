/*
 * Runs the home screen behind a navigation drawer. It builds the toolbar and drawer, shows the
 * signed-in email and picture from default shared preferences in both the toolbar and the drawer
 * header, and adds the home fragment on a first start. Drawer choices either reopen this screen
 * or, for logout, ask for confirmation in a custom dialog; confirming blanks the stored
 * "loginEmail" and opens the login screen. getUserDetails reads the same preferences to fill the
 * header and runs again after each drawer choice, so it relies on onCreate having already set
 * appSharedPrefs and the header views.
 */
package com.evtador.dlagentdroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class DlAgentHomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, HomeFragment.OnFragmentInteractionListener, StaticGridFragment.OnFragmentInteractionListener {
    SharedPreferences appSharedPrefs;
    DrawerLayout drawer;
    /**
     * Both header views come from the navigation header at index 0, which is separate from the
     * toolbar's own email and picture views.
     */
    ImageView imgProfileView;
    Menu nav_Menu;
    NavigationView navigationView;
    TextView txtProfileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets AppCompat load vector drawable resources on older platforms; it is set before the
        // layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_dl_agent_home);
        Toolbar toolbar = findViewById(R.id.dlagnet_toolbar);
        setSupportActionBar(toolbar);
        this.drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer, and syncState makes its icon
        // match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, this.drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawer.addDrawerListener(toggle);
        toggle.syncState();
        this.navigationView = findViewById(R.id.nav_view);
        this.nav_Menu = this.navigationView.getMenu();
        this.txtProfileName = this.navigationView.getHeaderView(0).findViewById(R.id.headerEmail);
        this.imgProfileView = this.navigationView.getHeaderView(0).findViewById(R.id.headerImageView);
        this.navigationView.setNavigationItemSelectedListener(this);
        // Marks home as the checked entry at start; the logout dialog's NO button puts this mark
        // back.
        this.navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        this.appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        TextView mTitle = toolbar.findViewById(R.id.email);
        ImageView mImage = toolbar.findViewById(R.id.profile);
        // A missing email shows as blank text, because the default is the empty string.
        mTitle.setText(this.appSharedPrefs.getString("loginEmail", ""));
        // No stored picture loads nothing, as Picasso refuses an empty path.
        String imageUrl = this.appSharedPrefs.getString("image", "");
        Picasso.with(mImage.getContext()).load(imageUrl.isEmpty() ? null : imageUrl).into(mImage);
        // Only on a fresh start: after recreation the fragment manager restores the "home"
        // fragment itself, so adding it again would stack a second copy;
        // executePendingTransactions runs the add at once.
        if (savedInstanceState == null) {
            HomeFragment homeFragment = new HomeFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.container_home, homeFragment, "home");
            ft.commit();
            fragmentManager.executePendingTransactions();
        }
        getUserDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Passes every item to the superclass unchanged.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // intent stays null only for logout, which shows a dialog instead of navigating; every
        // other id, unknown ones included, starts a new home activity.
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.nav_home:
                intent = new Intent(this, DlAgentHomeActivity.class);
                break;
            case R.id.nav_logout:
                logoutCase();
                break;
            default:
                intent = new Intent(this, DlAgentHomeActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        // This runs on every choice; for logout it runs before the user answers the dialog, so the
        // header still shows the old email.
        getUserDetails();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        // Returning true keeps the tapped item shown as selected.
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    public void logoutCase() {
        // Local final copies let the button listeners capture them; they refer to the same default
        // preferences as appSharedPrefs.
        final SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        this.navigationView.getMenu().findItem(R.id.nav_logout).setChecked(true);
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.alertdialog);
        View alertDialogView = LayoutInflater.from(this).inflate(R.layout.alertdialog_layout, null);
        TextView mTitle = alertDialogView.findViewById(R.id.title);
        TextView mMessage = alertDialogView.findViewById(R.id.message);
        mTitle.setText("Confirmation!!");
        mMessage.setText("Are you sure! Do you want to Logout..");
        // Not cancelable, so back and taps outside cannot close it; the user must press YES or NO.
        alert.setCancelable(false);
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes only when an email is stored; commit saves synchronously before login
                // starts. Only loginEmail is blanked, so the stored image remains.
                if (!appSharedPrefs.getString("loginEmail", "").equals("")) {
                    prefsEditor.putString("loginEmail", "");
                    prefsEditor.commit();
                }
                // Starts login without finishing this activity, so this screen stays on the back
                // stack.
                Intent intent = new Intent(DlAgentHomeActivity.this, LoginActivity.class);
                DlAgentHomeActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DlAgentHomeActivity.this.navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                dialog.dismiss();
            }
        });
        // The inflated layout supplies the title and message, and the builder adds the two buttons
        // beneath it.
        alert.setView(alertDialogView);
        alert.show();
    }

    public void getUserDetails() {
        // An empty or missing email falls back to the app's default email text and logo, and no
        // image is loaded.
        if (this.appSharedPrefs.getString("loginEmail", "").equals("")) {
            this.txtProfileName.setText(R.string.app_email);
            this.imgProfileView.setImageResource(R.drawable.dssmall_logo);
            return;
        }
        String loginEmail = this.appSharedPrefs.getString("loginEmail", "");
        this.txtProfileName.setText(loginEmail);
        String imageUrl = this.appSharedPrefs.getString("image", "");
        Picasso.with(this.imgProfileView.getContext()).load(imageUrl.isEmpty() ? null : imageUrl).into(this.imgProfileView);
    }
}
