/*
 * Shows the fragment_static_grid layout and nothing more. newInstance packs two strings into the
 * argument bundle, and onCreate copies them back into fields. onAttach requires the host context
 * to implement the interaction interface. The argument bundle is kept across recreation, so the
 * strings return after a rotation.
 */
package com.evtador.dlagentdroid;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The grid that HomeFragment shows below its form.
 */
public class StaticGridFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private StaticGridFragment.OnFragmentInteractionListener mListener;
    /**
     * Values go through setArguments rather than fields, because the framework keeps arguments
     * when it recreates the fragment.
     */
    public static StaticGridFragment newInstance(String param1, String param2) {
        StaticGridFragment fragment = new StaticGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments, so both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_static_grid, container, false);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context passed here is the hosting activity, even when this fragment is a child
        // fragment, so that activity must implement the interface.
        if (context instanceof StaticGridFragment.OnFragmentInteractionListener) {mListener = (StaticGridFragment.OnFragmentInteractionListener) context;} else {throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");}
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    public interface OnFragmentInteractionListener {void onFragmentInteraction(Uri uri);}
}
