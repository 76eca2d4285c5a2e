/*
 * Logs an agent in from an email and password form. A click only runs Saripaar validation. On
 * success the network is checked, and then a fresh AsyncTask posts the credentials and handles the
 * JSON answer on the main thread. A "success" status is written to default shared preferences
 * before DlAgentHomeActivity starts and the host activity finishes; any other status shows a
 * non-cancelable alert. Views, validator and button are bound in onViewCreated, so the flow exists
 * only once the view does.
 */
package com.evtador.dlagentdroid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtador.dlagentdroid.utils.NetworkChecker;
import com.evtador.dlagentdroid.utils.RequestManager;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that logs the agent in with email and password; on success it stores the login status,
 * the agent's id and picture and opens DlAgentHomeActivity.
 */
public class LoginFragment extends Fragment implements Validator.ValidationListener, View.OnClickListener{
    @Email
    EditText email;
    @NotEmpty
    EditText password;
    ProgressBar progressBar;
    Validator validator;
    Button loginButton;
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private LoginFragment.OnFragmentInteractionListener mListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        email = view.findViewById(R.id.email);
        password = view.findViewById(R.id.password);
        progressBar=view.findViewById(R.id.login_progress);
        // validate() reads the annotated fields bound just above. The button that triggers it is
        // bound after them, so a click can never reach unbound fields.
        validator = new Validator(this);
        validator.setValidationListener(this);
        loginButton=view.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
        // Stays hidden until onPreExecute shows it and onPostExecute hides it again.
        progressBar.setVisibility(View.GONE);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host context does not implement the interface, so every hosting activity
        // must implement it.
        if (context instanceof LoginFragment.OnFragmentInteractionListener) {mListener = (LoginFragment.OnFragmentInteractionListener) context;} else {throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");}
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @Override
    public void onValidationSucceeded() {
        // When offline, the No Internet dialog is the whole response and nothing is sent.
        if (!NetworkChecker.isConnected(getContext())){
            NetworkChecker.noNetworkDialog(getContext(), getActivity(), 2);
        }
        else {
            // A new task is needed on each success, because an AsyncTask instance may be executed
            // only once.
            new DLAgentLoginRequest().execute();
        }
    }
    /**
     * Each failing field gets its collated message as an inline EditText error, and any other view
     * falls back to a long toast. Both fields can fail in one pass, and then no request is made.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors)
    {   for (ValidationError error : errors) {View view = error.getView();String message = error.getCollatedErrorMessage(getActivity());if (view instanceof EditText) { ((EditText) view).setError(message); } else {Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();}}
    }
    /**
     * Clicks only start validation; the request follows from onValidationSucceeded.
     */
    @Override
    public void onClick(View v)
    {validator.validate();
    }
    /**
     * Sends email and password; the request id is 50123, or 60123 when IOSTEST is set.
     */
    class DLAgentLoginRequest extends AsyncTask<String, String, JSONObject>{
        /**
         * Overwritten in doInBackground by the page that IOSTEST selects.
         */
        private String SERVER_URL = AppConstants.SERVER_URL+AppConstants.REQUESTHANDLERURL;
        RequestManager requestManager = new RequestManager();
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the bar shows while the request is
            // in flight.
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            // Stays null if any step throws or no answer is read; onPostExecute then only hides
            // the progress bar.
            JSONObject returnObject=null;
            // The same IOSTEST flag picks both the page here and the request id below, so the iOS
            // page always gets the iOS id.
            try {if (!AppConstants.IOSTEST) {SERVER_URL = AppConstants.SERVER_URL+AppConstants.REQUESTHANDLERURL;}
            else {SERVER_URL = AppConstants.SERVER_URL+AppConstants.IOSREQUESTHANDLERURL;}
                HashMap<String, String> params = new HashMap<>();
                // The parameters are stored as a string inside the request object, so the JSON is
                // nested as text: {REQUESTID: id, "parameters":
                // "{\"email\":...,\"password\":...}"}.
                JSONObject parametersObject = new JSONObject();
                parametersObject.put("email", email.getText().toString());
                parametersObject.put("password", password.getText().toString());
                JSONObject requestObject = new JSONObject();
                if (!AppConstants.IOSTEST) {requestObject.put(AppConstants.REQUESTID, AppConstants.ANDROID_DLAGENT_LOGIN_REQUEST);}
                else {requestObject.put(AppConstants.REQUESTID, AppConstants.IOS_DLAGENT_LOGIN_REQUEST);}
                requestObject.put("parameters", parametersObject.toString());
                // The whole request becomes one form field named "request", which RequestManager
                // URL-encodes.
                params.put("request", requestObject.toString());
                // makeHttpRequest returns null on any failure, so the null check keeps
                // returnObject null in that case.
                JSONObject jsonobject = requestManager.makeHttpRequest(SERVER_URL,"POST",params);
                if (jsonobject != null) {returnObject=jsonobject;}
            } catch (Exception e) {e.printStackTrace();}
            return returnObject;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            // Hidden whatever the outcome, including a null result.
            progressBar.setVisibility(View.GONE);
            // Once the screen has gone, the answer is dropped.
            try {if (result != null && getActivity() != null) {JSONObject jsonresponse = result.getJSONObject("data");String status=jsonresponse.get("status").toString();
                // Only the exact word "success" logs in; any other status, such as "failure", gets
                // the alert.
                if (status.equals("success")){
                    // "loginEmail" keeps the status word, which LoginActivity checks on the next start.
                    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    prefsEditor.putString("loginEmail", status);
                    // If dlagentid or image is missing, the thrown JSONException skips commit.
                    // None of the three values is then saved, and no activity starts.
                    prefsEditor.putLong("dlagentid", jsonresponse.getLong("dlagentid"));
                    prefsEditor.putString("image", jsonresponse.getString("image"));
                    // commit writes synchronously, so the values are stored before the home
                    // activity starts and reads them.
                    prefsEditor.commit();
                    startActivity(new Intent(getActivity(), DlAgentHomeActivity.class));
                    // Finishing the login activity means Back from the home screen does not return
                    // to the form.
                    getActivity().finish();
                }
                else {showAlertDialog("Email or Password is wrong.");}
            }
            } catch (JSONException e) {e.printStackTrace();}
        }
    }
    /**
     * Hosts must implement this, as onAttach enforces.
     */
    public interface OnFragmentInteractionListener {void onFragmentInteraction(Uri uri);}
    /**
     * Called only from onPostExecute after getActivity() was checked non-null, because the builder
     * and inflater both need the activity.
     */
    void showAlertDialog(String message){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.alertdialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alertdialog_layout, null);
        TextView title = view.findViewById(R.id.title);
        TextView msg = view.findViewById(R.id.message);
        title.setText("Intimation");
        msg.setText(message);
        // Back and outside touches do not close it; only Ok does.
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
