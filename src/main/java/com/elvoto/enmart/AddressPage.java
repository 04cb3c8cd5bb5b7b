/*
 * Lists the user's saved delivery addresses and shows the selected one, letting the user pick
 * another, add a new one or continue. onCreate shows a progress dialog and starts two independent
 * server requests. One loads the address whose id is stored as CURRENT_ADDRESS; the other loads
 * every address for USER_ID into the RecyclerView. Confirming a picked item stores its id as
 * CURRENT_ADDRESS and leaves through callIntent, which, like the back and continue actions, routes
 * to InventoryReview or ReviewSendPage by intentCode.
 */
package com.elvoto.enmart;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoto.enmart.adapters.AddressListAdapter;
import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.utils.RecyclerTouchListener;
import com.enmeds.model.UserAddressVO;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressPage extends AppCompatActivity {
    private AddressListAdapter addressListAdapter;
    /**
     * Starts empty and is replaced by the server list on load; item clicks index into it, so it
     * must stay the same list the adapter shows.
     */
    private List<UserAddressVO> userAddressVOS;

    private RecyclerView recyclerView;
    private TextView selectedAddress;

    private int intentCode;
    private int quantity;
    private String productId;

    private AlertDialog progressDialog;

    private LinearLayout addAddress_layout;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_page);
        userAddressVOS = new ArrayList<>();
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Shown before both requests start; it is dismissed by the list request's responses or by
        // either request's failure, but not by a successful current-address response.
        showProgressDialog();
        findView();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intentCode = bundle.getInt("INTENT_ID");
            productId = bundle.getString("PRODUCTID");
            quantity = bundle.getInt("QUANTITY");
        }

        displayUserCurrentAddress();
        loadAddressList();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void displayUserCurrentAddress() {
        SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs",MODE_PRIVATE);
        // With no stored selection the empty id is still sent, and a non-success reply then shows
        // the no-address layout.
        String addressId = sharedPreferences.getString("CURRENT_ADDRESS","");

        HttpApi httpApi = ApiInterface.getClient(this).create(HttpApi.class);
        Call<UserAddressVO> addressVOCall = httpApi.getDeliveryAddress(addressId);

        addressVOCall.enqueue(new Callback<UserAddressVO>() {
            @Override
            public void onResponse(Call<UserAddressVO> call, Response<UserAddressVO> response) {
                // Animates the layout change made by either branch below.
                TransitionManager.beginDelayedTransition(addAddress_layout);
                if (response.isSuccessful()) {
                    UserAddressVO res = response.body();
                    // State is left out of the displayed text; list items are formatted the same
                    // way in findView.
                    String displayAddress = Objects.requireNonNull(res).getBuyerName() + "\n" + res.getDoorNumber() + ", " + res.getStreetName() + ",\n" + res.getArea() + ", " + res.getCity() + ".\nLandmark: " + res.getLandmark() + "\nPin code: " + res.getPinCode() + "\nMobile: " + res.getContactNumber();
                    selectedAddress.setText(displayAddress);
                }else {
                    LinearLayout noAddressFound_layout = findViewById(R.id.address_not_available_layout);
                    noAddressFound_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<UserAddressVO> call, Throwable t) {
                progressDialog.dismiss();
                Snackbar.make(addAddress_layout, "Something went wrong !", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void loadAddressList() {
        SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs",MODE_PRIVATE);
        // USER_ID falls back to an empty string, so the request is still sent when no login is
        // stored.
        String userId = sharedPreferences.getString("USER_ID","");
        HttpApi httpApi = ApiInterface.getClient(this).create(HttpApi.class);
        Call<List<UserAddressVO>> callResult = httpApi.getAddressList(userId);
        callResult.enqueue(new Callback<List<UserAddressVO>>() {
            @Override
            public void onResponse(Call<List<UserAddressVO>> call, Response<List<UserAddressVO>> response) {
                if (response.isSuccessful()){
                    // Replacing the list rather than adding to it keeps click positions matching
                    // the adapter's items.
                    userAddressVOS = response.body();
                    addressListAdapter = new AddressListAdapter(AddressPage.this,userAddressVOS);
                    recyclerView.setAdapter(addressListAdapter);
                    progressDialog.dismiss();
                    return;
                }
                progressDialog.dismiss();
                Toast.makeText(AddressPage.this, "Failed" + response.body(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<List<UserAddressVO>> call, Throwable t) {
                progressDialog.dismiss();
                Snackbar.make(addAddress_layout, "Something went wrong !", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void findView() {
        recyclerView = findViewById(R.id.address_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        selectedAddress = findViewById(R.id.selected_address_text);

        addAddress_layout = findViewById(R.id.address_page);

        Button addAddress, continueToPayment;
        addAddress = findViewById(R.id.add_address);
        // Adding an address finishes this page, and AddAddressPage comes back here on back with
        // the same extras, so only one of the two stays on the back stack.
        addAddress.setOnClickListener(v -> {
            Intent intent = new Intent(AddressPage.this, AddAddressPage.class);
            intent.putExtra("INTENT_ID", intentCode);
            intent.putExtra("PRODUCTID", productId);
            intent.putExtra("QUANTITY", quantity);
            startActivity(intent);
            finish();
        });

        continueToPayment = findViewById(R.id.continue_to_payment);
        // Continuing keeps whatever CURRENT_ADDRESS is already stored.
        continueToPayment.setOnClickListener(v -> callIntent());

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The clicked position maps to userAddressVOS; the address is stored only after
                // the user confirms the dialog.
                UserAddressVO userAddressVO = userAddressVOS.get(position);
                String displayAddress = userAddressVO.getBuyerName() + "\n" + Objects.requireNonNull(userAddressVO).getDoorNumber() + ", " + userAddressVO.getStreetName() + ",\n" + userAddressVO.getArea() + ", " + userAddressVO.getCity() + ".\nLandmark: " + userAddressVO.getLandmark() + "\nPin code: " + userAddressVO.getPinCode() + "\nMobile: " + userAddressVO.getContactNumber();
                currentAddressUpdatedIntent(displayAddress,userAddressVO.getAddressId().toString());
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void currentAddressUpdatedIntent(String displayAddress,String addressId) {

        final android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);

        alertDialog.setTitle("Selected Address");

        alertDialog.setMessage(displayAddress);

        alertDialog.setPositiveButton("CONFIRM",
                (dialog, which) -> {
                    SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs",MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // This id is what displayUserCurrentAddress reads on the next visit to this
                    // page.
                    editor.putString("CURRENT_ADDRESS",addressId);
                    editor.apply();
                    callIntent();
                });

        alertDialog.setNegativeButton("NO",
                (dialog, which) -> dialog.cancel());

        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back moves forward to the review page instead of returning to the previous screen.
        callIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    private void callIntent() {
        // Codes 1 and 2 pass the intent code, product id and quantity to InventoryReview; other
        // codes open ReviewSendPage with no extras.
        if (intentCode == 1 || intentCode == 2){
            startActivity(new Intent(this,InventoryReview.class).putExtra("INTENT_ID", intentCode).putExtra("PRODUCTID", productId).putExtra("QUANTITY", quantity));
            finish();
        }else {
            startActivity(new Intent(this, ReviewSendPage.class));
            finish();
        }
    }

    private void showProgressDialog() {
        progressDialog = new SpotsDialog(this,R.style.Custom);
        progressDialog.show();
    }
}
