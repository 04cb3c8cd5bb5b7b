/*
 * Handles the server's answer to the save request started by AddAddressPage, working directly on
 * that activity's progressDialog, addAddress_layout and saveAddress.
 */
package com.elvoto.enmart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.design.widget.Snackbar;

import com.enmeds.model.UserAddressVO;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SaveAddressCallback implements Callback<UserAddressVO> {
    final AddAddressPage addAddressPage;

    SaveAddressCallback(AddAddressPage addAddressPage) {
        this.addAddressPage = addAddressPage;
    }

    @Override
    public void onResponse(Call<UserAddressVO> call, Response<UserAddressVO> response) {
        if (response.isSuccessful()){
            UserAddressVO res = response.body();
            SharedPreferences sharedPreferences = addAddressPage.getSharedPreferences("LoginPrefs",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Storing the new id as CURRENT_ADDRESS makes it the selected address for AddressPage;
            // requireNonNull throws if a successful reply has no body.
            editor.putString("CURRENT_ADDRESS", Objects.requireNonNull(res).getAddressId().toString());
            editor.apply();
            addAddressPage.progressDialog.dismiss();
            Snackbar.make(addAddressPage.addAddress_layout, "Address added successfully", Snackbar.LENGTH_SHORT).show();
            Handler handler = new Handler();
            // The 1500 ms delay lets the success message show before callIntent leaves the page;
            // saveAddress stays disabled on this path.
            handler.postDelayed(addAddressPage::callIntent,1500);
        }else {
            addAddressPage.progressDialog.dismiss();
            Snackbar.make(addAddressPage.addAddress_layout, "Something went wrong", Snackbar.LENGTH_SHORT).show();
            // Re-enabling the button after a rejected or failed request lets the user try the save
            // again.
            addAddressPage.saveAddress.setEnabled(true);
        }
    }

    @Override
    public void onFailure(Call<UserAddressVO> call, Throwable t) {
        addAddressPage.progressDialog.dismiss();
        addAddressPage.saveAddress.setEnabled(true);
        Snackbar.make(addAddressPage.addAddress_layout, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
    }
}
