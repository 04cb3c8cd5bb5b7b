/*
 * Collects a phone number for sign-up and sends it on to verification only when the server does
 * not already know it. The Continue handler first checks connectivity. It then reads the country
 * code at the spinner's position and the trimmed number, validates the number, stores both the
 * bare number and the "+code" form in fields, and starts the lookup. The lookup's callback either
 * flags the field or opens VerifyPhoneActivity with those two fields, so they must be set before
 * the request is enqueued.
 */
package com.elvoto.enmart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.services.LoginSignUpInterface;
import com.elvoto.enmart.utils.CountryData;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterMobileNo extends AppCompatActivity {

    // Initializing views
    private EditText editText;
    private Spinner spinner;
    /**
     * Set in the click handler before the lookup starts and read in its callback; number holds the
     * same digits without the code.
     */
    private String phoneNumberWithCode;
    /**
     * Anchor view for the Snackbar messages.
     */
    private LinearLayout mobileValidate;
    private LinearLayout newPasswordLayout;
    // Getting number from EditText
    private String number;

    // Initializing progressdialog
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_mobileno);
        // hiding action bar
        Objects.requireNonNull(this.getSupportActionBar()).hide();

        editText = findViewById(R.id.editTextPhone);
        mobileValidate = findViewById(R.id.mobilevalidate);
        spinner = findViewById(R.id.spinnerCountries);

        // Fetching data from Country data class
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, CountryData.countryNames));
        newPasswordLayout = findViewById(R.id.new_password_linear_layout);
        View buttonContinue = findViewById(R.id.buttonContinue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                // When offline, nothing is validated or sent; only the Snackbar appears.
                if (isOnline()) {

                    String code = CountryData.countryAreaCodes[spinner.getSelectedItemPosition()];
                    number = editText.getText().toString().trim();
                    // If the number is not valid display error
                    if (!isValidPhone(editText.getText().toString().trim())) {
                        editText.setError("Valid number is required");
                        editText.requestFocus();
                        return;
                    }

                    // Adding '+' for the number because we want our number
                    // in +91 9999999999
                    phoneNumberWithCode = "+" + code + number;
                    // The server is asked about the bare number, not the coded one.
                    checkExistingMobile(number);
                } else {
                    Snackbar.make(mobileValidate, "Please check your data connection !", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

    }

    // If mobile no is not registered yet then move on to verify it
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void checkExistingMobile(String mobileNo) {
        Call<String> call;
        HttpApi httpApi = LoginSignUpInterface.getClient().create(HttpApi.class);
        call = httpApi.checkExistingUser(mobileNo);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any successful status is taken to mean the number is registered; every error
                // status, not only "not found", leads on to verification.
                if (response.isSuccessful()) {
                    editText.setError("Mobile number already exist");
                    editText.requestFocus();
                } else {
                    Intent intent = new Intent(EnterMobileNo.this, VerifyPhoneActivity.class);
                    intent.putExtra("MOBILE_NO_WITH_CODE", phoneNumberWithCode);
                    intent.putExtra("MOBILE_NO", number);
                    startActivity(intent);
                    // Finishing keeps this screen off the back stack once verification starts.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("LOG_FAILURE", "onFailure: "+t.getMessage());
                Snackbar.make(mobileValidate, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    // Validating phone number
    public static boolean isValidPhone(String phone) {
        // Exactly ten digits, the first not zero: "9876543210" passes, "0876543210" fails on its
        // first digit and "987654321" has only nine.
        String expression = "^[1-9]\\d{9}$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    // Method for Checking user is connected to Network or not
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network; a network that is
        // still connecting also counts as online.
        NetworkInfo netInfo = Objects.requireNonNull(cm).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {

        // Back always leads to Login, replacing the default return to the previous screen.
        Intent intent = new Intent(EnterMobileNo.this, Login.class);
        startActivity(intent);
        finish();
    }

}
