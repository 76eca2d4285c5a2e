package com.evtador.dlagentdroid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start (see README): Robolectric stands for the phone. It runs the server stand-in
 * from stubs/, starts the launcher activity and prints the screen that shows. With
 * -DloginEmail=success it starts as an agent that has logged in.
 */
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        String loginEmail = System.getProperty("loginEmail");
        if (loginEmail != null) {
            // A login stores the agent's picture too, which the home screen loads.
            prefs.edit().putString("loginEmail", loginEmail).putString("image", server.url() + "agent.png").commit();
        }
        Activity showing = launch().get();
        System.out.println("Showing " + showing.getClass().getSimpleName());
        print(showing.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + " text=\"" + text.getText() + "\" hint=\"" + (text.getHint() == null ? "" : text.getHint()) + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
