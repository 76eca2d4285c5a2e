/*
 * Looks up a user by the email typed into the form and, if the server reports that user as
 * available, saves that user's id together with the stored agent id and the device's latest GPS
 * position. A button tap runs Saripaar validation. Its success callback checks the network and
 * starts DLAgentUserAvailRequest, whose result either shows a dialog or stores userId and starts
 * DLAgentSave. Both AsyncTasks share the fragment's fields: the email view, progressBar, userId,
 * dlAgentId, and the latitude and longitude that onLocationChanged keeps current. A successful
 * save replaces this fragment with a fresh one, and the host context must implement
 * OnFragmentInteractionListener.
 */
package com.evtador.dlagentdroid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtador.dlagentdroid.beans.Location;
import com.evtador.dlagentdroid.utils.NetworkChecker;
import com.evtador.dlagentdroid.utils.RequestManager;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements LocationListener, Validator.ValidationListener, View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String LOGTAG = "HomeFragment";
    private String mParam1;
    private String mParam2;
    @Email
    EditText email;
    ProgressBar progressBar;
    JSONArray locationlist = null;
    Validator validator;
    private List<Location> locationList = new ArrayList<>();
    private StaticGridFragment fragStaticGrid;
    Button addButton;
    String strEmail="";
    /**
     * Agent id read from default shared preferences under "dlagentid"; it is 0 when that key was
     * never written.
     */
    Long dlAgentId;
    /**
     * Filled from the "userid" of the availability response just before DLAgentSave starts, and
     * read by that task on its background thread.
     */
    Long userId;
    /**
     * Overwritten by every GPS fix; both coordinates stay at 0.0 until the first fix arrives, and
     * that is the value DLAgentSave sends in that case.
     */
    double latitude;
    double longitude;
    LocationManager locationManager;
    private HomeFragment.OnFragmentInteractionListener mListener;
    /**
     * The arguments go into a Bundle so the framework can restore them when it recreates the
     * fragment, and onCreate reads them back.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        dlAgentId=preferences.getLong("dlagentid",0);
//create instances of view elements.
        email = view.findViewById(R.id.email);
        progressBar=view.findViewById(R.id.main_progress);
        // The Validator scans this fragment's annotated fields, so email is the only field checked
        // when validate() runs.
        validator = new Validator(this);
        validator.setValidationListener(this);
        addButton=view.findViewById(R.id.addButton);
        // A tap starts validation rather than a request; see onClick.
        addButton.setOnClickListener(this);

        fragStaticGrid = StaticGridFragment.newInstance("staticgrid", "");
        getChildFragmentManager().beginTransaction().add(R.id.container_home, fragStaticGrid, "staticgrid");
        fragStaticGrid = StaticGridFragment.newInstance("staticgrid", "");
        // On recreation the child fragment manager restores the grid itself.
        if (savedInstanceState == null) {displayFragStaticGrid();}

        // Permission is requested only when neither fine nor coarse location is granted. The
        // result for code 101 is delivered to this fragment's onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
        }
        progressBar.setVisibility(View.GONE);
        // This runs without waiting for the permission answer. If permission is still missing, the
        // SecurityException is caught and no updates are registered until the permission answer
        // or onProviderEnabled tries again.
        getCurrentLocation();
    }

    /**
     * Hides the grid only when it is attached, so hide is queued only for a fragment the child
     * manager holds.
     */
    protected void hideAllFragments(FragmentTransaction transaction) {
        if (fragStaticGrid != null && fragStaticGrid.isAdded()) {transaction.hide(fragStaticGrid);
        }
    }

    /**
     * Commits a hide transaction, then a second transaction that shows the grid if it is attached
     * or adds it into container_home otherwise. executePendingTransactions runs both at once, so
     * the grid is in place before onViewCreated continues.
     */
    protected void displayFragStaticGrid()
    {   FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        hideAllFragments(transaction);
        transaction.commit();
        FragmentTransaction newTransaction = getChildFragmentManager().beginTransaction();
        if (fragStaticGrid.isAdded()) {newTransaction.show(fragStaticGrid);
        } else {newTransaction.add(R.id.container_home, fragStaticGrid, "staticgrid");}
        newTransaction.commit();  getChildFragmentManager().executePendingTransactions();
    }

    public void onButtonPressed(Uri uri) {if (mListener != null) {mListener.onFragmentInteraction(uri);}}
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener, so onButtonPressed
        // can rely on mListener whenever the fragment is attached.
        if (context instanceof HomeFragment.OnFragmentInteractionListener) {mListener = (HomeFragment.OnFragmentInteractionListener) context;} else {throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");}
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The GPS updates stop with the fragment that receives them.
        if (locationManager != null) {locationManager.removeUpdates(this);}
    }
    @Override
    public void onValidationSucceeded() {
        strEmail=email.getText().toString();
        // With no connection, the NetworkChecker dialog is shown instead and no request is
        // started.
        if (!NetworkChecker.isConnected(getContext())){
            NetworkChecker.noNetworkDialog(getContext(), getActivity(), 2);
        }
        else {
            new DLAgentUserAvailRequest().execute();
        }
    }
    @Override
    public void onValidationFailed(List<ValidationError> errors)
    {   for (ValidationError error : errors) {View view = error.getView();String message = error.getCollatedErrorMessage(getActivity());if (view instanceof EditText) { ((EditText) view).setError(message); } else {Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();}}
    }
    @Override
    public void onClick(View v)
    {validator.validate();

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    class DLAgentSave extends AsyncTask<String, String, JSONObject>{
        /**
         * This initial value is overwritten in doInBackground, which picks the handler path from
         * AppConstants.IOSTEST.
         */
        private String SERVER_URL = AppConstants.SERVER_URL+AppConstants.REQUESTHANDLERURL;
        RequestManager requestManager = new RequestManager();
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);// Display Progress bar before making request
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject returnObject=null;
            try {
                HashMap<String, String> params = new HashMap<>();
                if (!AppConstants.IOSTEST) {SERVER_URL = AppConstants.SERVER_URL+AppConstants.REQUESTHANDLERURL;}
                else {SERVER_URL = AppConstants.SERVER_URL+AppConstants.IOSREQUESTHANDLERURL;}
// create JSONObject for parameters.
                JSONObject parametersObject = new JSONObject();
                parametersObject.put("userid", userId);
                parametersObject.put("dlagentid", dlAgentId);
                parametersObject.put("latitude", latitude);
                parametersObject.put("longitude", longitude);
                JSONObject requestObject = new JSONObject();
                if (!AppConstants.IOSTEST) {requestObject.put(AppConstants.REQUESTID, AppConstants.ANDROID_DLAGENT_DETAILS_SAVE_REQUEST);}
                else {requestObject.put(AppConstants.REQUESTID, AppConstants.IOS_DLAGENT_DETAILS_SAVE_REQUEST);}
//add ParametersObject to  requestObject.
                requestObject.put("parameters", parametersObject.toString());
                params.put("request", requestObject.toString());
// send the request to the server
                JSONObject jsonobject = requestManager.makeHttpRequest(SERVER_URL,"POST",params);
                // Returns null on a null response or on any exception, which is only printed, so
                // onPostExecute then just hides the progress bar.
                if (jsonobject != null) {returnObject=jsonobject;}
            } catch (Exception e) {e.printStackTrace();}
            return returnObject;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the main thread, and the progress bar is hidden for every outcome, including
            // a null result.
            progressBar.setVisibility(View.GONE);
            try {if (result != null) {JSONObject jsonresponse = result.getJSONObject("data");String status=jsonresponse.get("status").toString();
//on success, a new home fragment takes this one's place, unless the screen has gone
                if (status.equals("success") && getActivity() != null){HomeFragment homeFragment = new HomeFragment();
                FragmentTransaction homeTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                homeTransaction.replace(R.id.container_home, homeFragment, "home");
                // commitAllowingStateLoss lets the replace go through even after the activity has
                // saved its state, where commit would throw.
                homeTransaction.commitAllowingStateLoss();}
            }
            } catch (JSONException e) {e.printStackTrace();}
        }
    }
    class DLAgentUserAvailRequest extends AsyncTask<String, String, JSONObject>{
        private String SERVER_URL = AppConstants.SERVER_URL+AppConstants.REQUESTHANDLERURL;
        RequestManager requestManager = new RequestManager();
        private static final String TAG_RESPONSE = "responseid";
        private static final String TAG_MESSAGE = "data";
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject returnObject=null;
            // Picks the handler path from AppConstants.IOSTEST on every run, as DLAgentSave does.
            try {if (!AppConstants.IOSTEST) {SERVER_URL = AppConstants.SERVER_URL+AppConstants.REQUESTHANDLERURL;}
            else {SERVER_URL = AppConstants.SERVER_URL+AppConstants.IOSREQUESTHANDLERURL;}
                HashMap<String, String> params = new HashMap<>();
// create JSONObject for parameters.
                JSONObject parametersObject = new JSONObject();
                // The address is read from the view at this point, so the request carries whatever
                // the field holds when the task runs.
                parametersObject.put("email", email.getText().toString());
                JSONObject requestObject = new JSONObject();
                if (!AppConstants.IOSTEST) {requestObject.put(AppConstants.REQUESTID, AppConstants.ANDROID_DLAGENT_USER_AVAIL_REQUEST);}
                else {requestObject.put(AppConstants.REQUESTID, AppConstants.IOS_DLAGENT_USER_AVAIL_REQUEST);}
//add ParametersObject to  requestObject.
                requestObject.put("parameters", parametersObject.toString());
                params.put("request", requestObject.toString());
// send the request to the server
                JSONObject jsonobject = requestManager.makeHttpRequest(SERVER_URL,"POST",params);
                // A null response or any caught exception leaves the result null, and
                // onPostExecute then shows nothing.
                if (jsonobject != null) {returnObject=jsonobject;}
            } catch (Exception e) {e.printStackTrace();}
            return returnObject;
        }
        @Override
        @SuppressLint("MissingPermission")
        @RequiresApi(api = Build.VERSION_CODES.P)
        protected void onPostExecute(JSONObject result) {
            progressBar.setVisibility(View.GONE);
            // The response must contain "data" with a "status". If either is missing, a
            // JSONException is caught and printed and no dialog appears; none appears either once
            // the screen has gone.
            try {if (result != null && getActivity() != null) {JSONObject jsonresponse = result.getJSONObject("data");String status=jsonresponse.get("status").toString();
                // Three known statuses each end in a dialog. Any other status is taken to mean the
                // user can be saved.
                if (status.equals("usernotexist")){
                    showAlertDialog("User is not yet Registered.");}
                else if (status.equals("userexistwithapp")){

                    showAlertDialog("User is already assigned.");
                }
                else if (status.equals("usernotloginwithapp")){
                    showAlertDialog("User is not using the mobile App");
                }
                else {
                    // getLong throws JSONException when "userid" is missing or not numeric; the
                    // catch below only prints it, so no save starts.
                    userId=jsonresponse.getLong("userid");
                    // The connection is checked again before the second request, and without one
                    // only the NetworkChecker dialog appears.
                    if (!NetworkChecker.isConnected(getContext())){
                        NetworkChecker.noNetworkDialog(getContext(), getActivity(), 2);
                    }
                    else {
                        // Started only after userId has been assigned, because this task's
                        // background work reads that field.
                        new DLAgentSave().execute();
                    }
                }
            }
            } catch (JSONException e) {e.printStackTrace();}
        }
    }
    /**
     * Host activities implement this; onAttach enforces it and onButtonPressed forwards URIs to
     * it.
     */
    public interface OnFragmentInteractionListener {void onFragmentInteraction(Uri uri);}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result, granted or denied, triggers another registration attempt; after a denial
        // that attempt ends in the caught SecurityException again.
        getCurrentLocation();
    }
    /**
     * Asks the system location service for GPS updates with 0 ms and 0 m minimums, so every fix
     * the provider produces reaches onLocationChanged. A missing permission raises
     * SecurityException, which is printed and leaves this listener unregistered.
     */
    void getCurrentLocation() {
        try {
            locationManager = (LocationManager)getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onLocationChanged(android.location.Location location) {latitude = location.getLatitude();
        longitude = location.getLongitude();}
    @Override
    public void onProviderEnabled(String provider)
    {getCurrentLocation();}
    @Override
    public void onProviderDisabled(String provider)
    {Toast.makeText(getActivity(),"Please Enable GPS and Internet", Toast.LENGTH_SHORT).show();}
    /**
     * Builds a non-cancelable dialog from alertdialog_layout with a fixed title and the given
     * message, which only the Ok button closes.
     */
    void showAlertDialog(String message){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.alertdialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.alertdialog_layout, null);
        TextView title = view.findViewById(R.id.title);
        TextView msg = view.findViewById(R.id.message);
        title.setText("Intimation");
        msg.setText(message);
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
    /**
     * Uses the same dialog layout, with one button that opens the system location settings screen
     * and a Cancel button that cancels the dialog.
     */
    private void showGPSDisabledAlertToUser(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.alertdialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.alertdialog_layout, null);
        TextView title = view.findViewById(R.id.title);
        TextView msg = view.findViewById(R.id.message);
        title.setText("Location Services Disabled");
        msg.setText("DiagnoShop Search needs access to your location.Please turn on location access.");
        alertBuilder.setCancelable(false)
                .setPositiveButton("Goto Settings ",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id){
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertBuilder.setView(view);
        alertBuilder.show();
    }
}
