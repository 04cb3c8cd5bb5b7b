package com.elvoto.enmart.utils;

import android.support.v4.app.Fragment;

import com.elvoto.enmart.IOnBackPressed;

/**
 * The fragment that HomePage asks on back. One that does not consume the back press returns false,
 * and HomePage then finishes.
 */
public class BaseFragment extends Fragment implements IOnBackPressed {
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
