/*
 * Checks connectivity through ConnectivityManager's active network and shows a fixed,
 * non-cancelable No Internet dialog. Callers check isConnected first and show the dialog only when
 * it is false.
 */
package com.evtador.dlagentdroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evtador.dlagentdroid.R;

/**
 * Tells whether the device is online, and tells the user when it is not.
 */
public class NetworkChecker {
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting returns false as well, so it counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void noNetworkDialog(Context context, Activity activity, int type) {
        // The activity themes the builder, while the context inflates the shared
        // alertdialog_layout.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.alertdialog);
        View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_layout, null);
        TextView title = view.findViewById(R.id.title);
        TextView msg = view.findViewById(R.id.message);
        title.setText("No Internet");
        msg.setText("There is no internet connection. Please check your network and try again.");
        // Only the Ok button closes the dialog.
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.setView(view);
        alertBuilder.show();
    }
}
