package com.elvoto.enmart.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.elvoto.enmart.HomeScreen;
import com.elvoto.enmart.IOnBackPressed;
import com.elvoto.enmart.R;

import java.util.Objects;

/**
 * The fragment that HomePage asks on back. One that does not consume the back press returns false,
 * and HomePage then finishes.
 */
public class BaseFragment extends Fragment implements IOnBackPressed {
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /** Swaps a new HomeScreen into content_frame, as Privacy and Terms do on back; consumes the back press. */
    protected boolean showShopList() {
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, new HomeScreen()).commit();
        getActivity().overridePendingTransition(R.anim.swipe_in_right, R.anim.swipe_in_right);
        return true;
    }
}
