/*
 * Fragment that only inflates the static privacy layout. The action bar home item and the back key
 * both replace content_frame with a new HomeScreen.
 */
package com.elvoto.enmart;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elvoto.enmart.utils.BaseFragment;

import java.util.Objects;

public class Privacy extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.privacy,container,false);
        return rootView ;

    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the home item is handled here; any other item returns false, so it is left for
        // other handlers.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }


    /**
     * A fresh HomeScreen is swapped in rather than popping the back stack, so the home page is
     * rebuilt on each return.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean onBackPressed() {
        //replace curent fragment with new one
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, new HomeScreen()).commit();
        //animation parameters
        getActivity().overridePendingTransition(R.anim.swipe_in_right, R.anim.swipe_in_right);
        return true;
    }
}
