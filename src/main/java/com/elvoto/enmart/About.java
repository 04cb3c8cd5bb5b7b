package com.elvoto.enmart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvoto.enmart.utils.BaseFragment;


/**
 * The drawer's customer support page. Back returns to HomeScreen, as in Privacy and Terms.
 */
public class About extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about, container, false);
    }

    @Override
    public boolean onBackPressed() {
        return showShopList();
    }
}
