/*
 * Collects a phone number for password recovery, checks it against the server and hands it to the
 * verification screen. Clicking continue first checks connectivity. It then validates the typed
 * digits with isValidPhone, builds the full number from the selected country code and calls
 * checkExistingMobile. A successful lookup stores the returned user id and the bare number in the
 * LoginPrefs preferences, and successIntent forwards both number forms to VerifyPhoneActivity. The
 * click handler writes the number fields before the asynchronous call, so successIntent can read
 * them when the response arrives.
 */
package com.elvoto.enmart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.elvoto.enmart.services.Constants;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.services.LoginSignUpInterface;
import com.elvoto.enmart.utils.CountryData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordEnterMobileNo extends AppCompatActivity {

    private EditText editText;
    /**
     * Anchor view for the connectivity and failure snackbars.
     */
    LinearLayout mobileValidate;
    private Spinner spinner;
    /**
     * Both are set by the click handler and read later by successIntent: number has no country
     * code, while phoneNumberWithCode has a leading plus and the code.
     */
    String phoneNumberWithCode;
    String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_enter_mobile_no);

        getSupportActionBar().hide();

        editText = findViewById(R.id.editTextPhone);
        mobileValidate = findViewById(R.id.mobilevalidate);
        spinner = findViewById(R.id.spinnerCountries);

        // Spinner positions index into CountryData.countryNames, and the click handler uses the
        // same position for countryAreaCodes, so both arrays must stay in the same order.
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, CountryData.countryNames));

        findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void onClick(View v) {

                if(isOnline())
                {
                    String countryCode = CountryData.countryAreaCodes[spinner.getSelectedItemPosition()];
                    // Stored before validation, so the field holds the latest input even when it
                    // is rejected.
                    number = editText.getText().toString().trim();
                    if(!isValidPhone(editText.getText().toString().trim()))
                    {
                        editText.setError("Valid number is required");
                        editText.requestFocus();
                        return;
                    }


                    // For example, a code of 44 and the number 7700900123 give +447700900123.
                    phoneNumberWithCode = "+" + countryCode + number;
                    // Only the bare number is sent to the server; the code-prefixed form is used
                    // just for the next screen.
                    checkExistingMobile(number);
                }
                else
                {
                    Snackbar.make(mobileValidate, "No internet connection !", Snackbar.LENGTH_SHORT).show();
                }


            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void checkExistingMobile(final String mobile) {

        HttpApi api = LoginSignUpInterface.getClient().create(HttpApi.class);
        Call<String> userIdCall = api.checkExistingUser(mobile);
        userIdCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Any non-2xx status is treated as an unknown number, while network errors go to
                // onFailure instead.
                if (response.isSuccessful()) {

                    String userId = response.body();
                    Log.d("FORGOT_PASS", "onResponse: " + userId);
                    // Saved so later screens can read the id; the user name stored here is the
                    // number without its country code.
                    SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("USER_ID", userId);
                    editor.putString("USER_NAME", mobile);
                    editor.apply();

                    successIntent();

                } else {

                    editText.setError("Mobile number does not exist");
                    editText.requestFocus();

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Snackbar.make(mobileValidate, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });

    }

    private void successIntent() {
        Intent intent = new Intent(ForgotPasswordEnterMobileNo.this, VerifyPhoneActivity.class);
        intent.putExtra("MOBILE_NO_WITH_CODE",phoneNumberWithCode);
        intent.putExtra("MOBILE_NO",number);
        intent.putExtra("INTENT_CODE",Constants.FORGET_PASSWORD_INTENT);
        startActivity(intent);
        finish();
    }

    /**
     * Accepts exactly ten digits with a non-zero first digit: 9876543210 passes, while 0123456789
     * and 98765 fail. The pattern is compiled on each call.
     */
    public static boolean isValidPhone(String phone)
    {
        String expression = "^[1-9]\\d{9}$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(phone);
        if (matcher.matches()){
            return true;
        }else {
            return false;
        }
    }

    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network; a network that is still connecting counts
        // as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

    @Override
    public void onBackPressed() {
        // Back always opens the Login screen and closes this one, rather than returning to
        // whatever screen came before.
        startActivity(new Intent(ForgotPasswordEnterMobileNo.this,Login.class));
        finish();
    }
}
