/*
 * Shows the terms layout as a fragment, and when the toolbar home button or back is pressed it
 * replaces the content frame with a new HomeScreen.
 */
package com.elvoto.enmart;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elvoto.enmart.utils.BaseFragment;

import java.util.Objects;

public class Terms extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.terms, container, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Returning false for any other item lets the menu handling continue past this fragment.
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean onBackPressed() {
        // Replaces whatever fragment sits in content_frame with a fresh HomeScreen. requireNonNull
        // throws NullPointerException if the fragment is no longer attached to an activity.
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, new HomeScreen()).commit();
        // Sets swipe_in_right as both the enter and the exit animation of the activity's pending
        // transition.
        getActivity().overridePendingTransition(R.anim.swipe_in_right, R.anim.swipe_in_right);
        // Returns true to report the back press as handled.
        return true;
    }
}
