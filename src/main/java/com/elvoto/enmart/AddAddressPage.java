/*
 * Collects a new delivery address in a form, can fill street, area, city, state and pin code from
 * the device's network location through the Geocoder, validates every field, and posts the address
 * to the server. The save button runs validateAddressData, which on success disables the button,
 * shows progressDialog and calls saveAddressToDb. SaveAddressCallback then reads progressDialog,
 * addAddress_layout and saveAddress from this activity and, on success, calls callIntent.
 * intentCode, productId and quantity arrive as extras and are never edited here; they decide
 * whether the page leads on to InventoryReview or ReviewSendPage and what it hands back to
 * AddressPage. The location lookup and the save each use their own dialog, progressBar and
 * progressDialog.
 */
package com.elvoto.enmart;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.HttpApi;
import com.enmeds.model.UserAddressVO;

import dmax.dialog.SpotsDialog;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class AddAddressPage extends AppCompatActivity implements LocationListener {
    /**
     * INTENT_ID extra: 1 and 2 route to InventoryReview with product and quantity, while any other
     * value goes to ReviewSendPage, including the 0 left when no extras arrive.
     */
    private int intentCode;
    private int quantity;
    private String productId;

    private TextInputEditText buyerName;
    private TextInputEditText doorNumber;
    private TextInputEditText streetName;
    private TextInputEditText area;
    private TextInputEditText city;
    private TextInputEditText state;
    private TextInputEditText landmark;
    private TextInputEditText pinCode;
    private TextInputEditText contactNumber;

    private TextInputLayout buyerNameLayout;
    private TextInputLayout doorNumberLayout;
    private TextInputLayout streetNameLayout;
    private TextInputLayout areaLayout;
    private TextInputLayout cityLayout;
    private TextInputLayout stateLayout;
    private TextInputLayout landmarkLayout;
    private TextInputLayout pinCodeLayout;
    private TextInputLayout contactNumberLayout;

    Button saveAddress;

    LinearLayout addAddress_layout;
    /**
     * SpotsDialog for the save request, created only by showProgressDialog; package-visible, like
     * addAddress_layout and saveAddress, so SaveAddressCallback can dismiss it.
     */
    AlertDialog progressDialog;
    /**
     * Non-cancelable dialog shown while waiting for a location fix; it is dismissed on each fix or
     * when the provider is disabled.
     */
    private ProgressDialog progressBar;

    /**
     * False until a geocoded fix has filled the form; the location button resets it on each press
     * so the next fix fills the form again.
     */
    private boolean isLocationSet = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        ButterKnife.bind(this);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        findView();

        // Missing extras leave intentCode and quantity at 0 and productId null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intentCode = bundle.getInt("INTENT_ID");
            productId = bundle.getString("PRODUCTID");
            quantity = bundle.getInt("QUANTITY");
        }

        progressBar = new ProgressDialog(this);
        progressBar.setMessage("Loading");
        progressBar.setCancelable(false);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void findView() {
        buyerNameLayout = findViewById(R.id.buyername_layout);
        contactNumberLayout = findViewById(R.id.contact_number_layout);
        doorNumberLayout = findViewById(R.id.door_number_layout);
        streetNameLayout = findViewById(R.id.street_name_layout);
        areaLayout = findViewById(R.id.area_layout);
        cityLayout = findViewById(R.id.city_layout);
        stateLayout = findViewById(R.id.state_layout);
        pinCodeLayout = findViewById(R.id.pincode_layout);
        landmarkLayout = findViewById(R.id.landmark_layout);
        Button getLocation = findViewById(R.id.get_current_location_btn);

        addAddress_layout = findViewById(R.id.add_address_layout);

        buyerName = findViewById(R.id.delivery_name_text_view);
        doorNumber = findViewById(R.id.door_number);
        streetName = findViewById(R.id.street_name);
        area = findViewById(R.id.area_name);
        city = findViewById(R.id.city_name);
        landmark = findViewById(R.id.landmark_name);
        state = findViewById(R.id.state_name);
        pinCode = findViewById(R.id.pin_code);
        contactNumber = findViewById(R.id.contact_number);

        SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs",MODE_PRIVATE);
        // Name and contact are prefilled from the stored login; a missing key gives an empty field
        // that validation then rejects.
        buyerName.setText(sharedPreferences.getString("USER_PROFILE_NAME","").trim());
        contactNumber.setText(sharedPreferences.getString("USER_NAME","").trim());

        saveAddress = findViewById(R.id.save_address);
        saveAddress.setOnClickListener(v -> validateAddressData());

        getLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLocationSet = false;
                // Permission is requested only when neither fine nor coarse location is granted;
                // either one alone is enough to show progressBar and go straight to getLocation.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AddAddressPage.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
                }

                else{
                    progressBar.show();
                    getLocation();
                }
            }
        });
    }

    /**
     * Uses the network provider, at most every 5000 ms or 5 m of movement. Fixes keep arriving
     * here until onDestroy, and isLocationSet limits form filling to the first one.
     */
    void getLocation() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, this);
        }
        catch(SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The updates end with the form, whether it saved or was left.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {

        try {
            // Once the form is filled, later fixes are ignored here, but each of them still
            // dismisses progressBar below.
            if (!isLocationSet){
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                // Only the best match is asked for; an empty list or a geocoder error jumps to the
                // catch, leaving the form unchanged and isLocationSet false so the next fix tries
                // again.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(),1);

                // Each part overwrites its field only when the geocoder returned non-empty text,
                // so typed values survive for parts it lacks; door number and landmark are never
                // filled from location.
                if (addresses.get(0).getThoroughfare() != null && !addresses.get(0).getThoroughfare().isEmpty()){
                    streetName.setText(addresses.get(0).getThoroughfare());
                }

                if (addresses.get(0).getSubLocality() != null && !addresses.get(0).getSubLocality().isEmpty()){
                    area.setText(addresses.get(0).getSubLocality());
                }

                if (addresses.get(0).getLocality() != null && !addresses.get(0).getLocality().isEmpty()){
                    city.setText(addresses.get(0).getLocality());
                }


                if (addresses.get(0).getAdminArea() != null && !addresses.get(0).getAdminArea().isEmpty()){
                    state.setText(addresses.get(0).getAdminArea());
                }

                if (addresses.get(0).getPostalCode() != null && !addresses.get(0).getPostalCode().isEmpty()){
                    pinCode.setText(addresses.get(0).getPostalCode());
                }

                isLocationSet = true;
            }
        }catch (Exception ex){

        }

        // Dismissed for every fix, whether or not it filled the form.
        progressBar.dismiss();
    }

    @Override
    public void onProviderEnabled(String s) {


    }

    @Override
    public void onProviderDisabled(String s) {

        // Stops the wait for a fix when the location provider is switched off.
        progressBar.dismiss();
        Toast.makeText(this,"Please Enable GPS", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void validateAddressData() {
        // Every check runs even after one fails, so all bad fields show their error at the same
        // time.
        Boolean isValidData = true;
        Handler handler = new Handler();

        // Only length is checked: "56001" fails with 5 characters, while "560001" or any longer
        // text passes.
        if (StringUtils.isBlank(pinCode.getText())|| pinCode.getText().toString().length() < 6) {
            isValidData = false;
            pinCodeLayout.setError("Enter valid pin code");
            // Checks run from pin code up to buyer name, so focus ends on the last failing check;
            // with both pin code and buyer name invalid, buyer name keeps the focus.
            pinCodeLayout.requestFocus();
        }

        if (StringUtils.isBlank(landmark.getText())) {
            isValidData = false;
            landmarkLayout.setError("Enter landmark");
            landmarkLayout.requestFocus();
        }

        if (StringUtils.isBlank(state.getText())) {
            isValidData = false;
            stateLayout.setError("Enter state");
            stateLayout.requestFocus();
        }

        if (StringUtils.isBlank(city.getText())) {
            isValidData = false;
            cityLayout.setError("Enter city");
            cityLayout.requestFocus();
        }

        if (StringUtils.isBlank(area.getText())) {
            isValidData = false;
            areaLayout.setError("Enter area");
            areaLayout.requestFocus();
        }

        if (StringUtils.isBlank(streetName.getText())) {
            isValidData = false;
            streetNameLayout.setError("Enter street name");
            streetNameLayout.requestFocus();
        }

        if (StringUtils.isBlank(doorNumber.getText())) {
            isValidData = false;
            doorNumberLayout.setError("Enter door number");
            doorNumberLayout.requestFocus();
        }

        // Fewer than 10 characters fails, so a 9-digit number is rejected; longer text passes.
        if (StringUtils.isBlank(contactNumber.getText()) || contactNumber.getText().toString().length() < 10) {
            isValidData = false;
            contactNumberLayout.setError("Enter a valid contact number");
            contactNumberLayout.requestFocus();
        }

        if (StringUtils.isBlank(buyerName.getText())) {
            isValidData = false;
            buyerNameLayout.setError("Enter name");
            buyerNameLayout.requestFocus();
        }

        // Errors are hidden again after 1500 ms whether or not validation passed, so each message
        // shows only briefly.
        handler.postDelayed(() -> {
            buyerNameLayout.setErrorEnabled(false);
            contactNumberLayout.setErrorEnabled(false);
            doorNumberLayout.setErrorEnabled(false);
            landmarkLayout.setErrorEnabled(false);
            streetNameLayout.setErrorEnabled(false);
            areaLayout.setErrorEnabled(false);
            cityLayout.setErrorEnabled(false);
            stateLayout.setErrorEnabled(false);
            pinCodeLayout.setErrorEnabled(false);
        },1500);

        if (isValidData) {
            // Disabling the button stops a second request while this one is pending;
            // SaveAddressCallback enables it again only when the save fails.
            saveAddress.setEnabled(false);
            // This must run before the request, because the callback and callIntent both dismiss
            // progressDialog.
            showProgressDialog();
            saveAddressToDb();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void saveAddressToDb() {
        SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs",MODE_PRIVATE);
        HttpApi httpApi = ApiInterface.getClient(this).create(HttpApi.class);

        UserAddressVO userAddressVO = new UserAddressVO();

        // USER_ID must be stored as a UUID string; if it is absent or malformed, UUID.fromString
        // throws before any request is made.
        userAddressVO.setUserId(UUID.fromString(sharedPreferences.getString("USER_ID",null)));
        userAddressVO.setBuyerName(buyerName.getText().toString());
        userAddressVO.setDoorNumber(Objects.requireNonNull(doorNumber.getText()).toString());
        userAddressVO.setStreetName(Objects.requireNonNull(streetName.getText()).toString());
        userAddressVO.setCity(Objects.requireNonNull(city.getText()).toString());
        userAddressVO.setArea(Objects.requireNonNull(area.getText()).toString());
        userAddressVO.setState(Objects.requireNonNull(state.getText()).toString());
        userAddressVO.setLandmark(Objects.requireNonNull(landmark.getText()).toString());
        // Integer.parseInt needs the pin to be digits within int range; leading zeros are dropped,
        // so "012345" is sent as 12345.
        userAddressVO.setPinCode(Integer.parseInt(Objects.requireNonNull(pinCode.getText()).toString()));
        userAddressVO.setContactNumber(contactNumber.getText().toString());

        Call<UserAddressVO> addressCall = httpApi.createAddress(userAddressVO);

        // The callback holds this activity so it can update its views and call callIntent when the
        // server answers.
        addressCall.enqueue(new SaveAddressCallback(this));
    }

    /**
     * Runs after a successful save. It dismisses progressDialog, so it relies on
     * showProgressDialog having run, and it finishes this page so the page is not left on the back
     * stack.
     */
    final void callIntent() {
        progressDialog.dismiss();
        // Codes 1 and 2 carry product id and quantity on to InventoryReview; any other code opens
        // ReviewSendPage with only the code.
        if (intentCode == 1 || intentCode == 2){
            startActivity(new Intent(this,InventoryReview.class).putExtra("PRODUCTID", productId).putExtra("INTENT_ID", intentCode).putExtra("QUANTITY", quantity));
        }else {
            startActivity(new Intent(this, ReviewSendPage.class).putExtra("INTENT_ID", intentCode));
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow takes the same path as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    private void showProgressDialog() {
        progressDialog = new SpotsDialog(this,R.style.Custom);
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back goes to AddressPage rather than the previous screen, with the same extras so that
        // page can route on again; codes other than 1 and 2 pass only the code.
        if (intentCode == 1 || intentCode == 2) {
            Intent intent = new Intent(AddAddressPage.this, AddressPage.class);
            intent.putExtra("INTENT_ID", intentCode);
            intent.putExtra("PRODUCTID", productId);
            intent.putExtra("QUANTITY", quantity);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(AddAddressPage.this, AddressPage.class).putExtra("INTENT_ID", intentCode));
            finish();
        }
    }
}
