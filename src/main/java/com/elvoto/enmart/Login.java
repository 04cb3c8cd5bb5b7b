/*
 * Handles sign-in: checks that the mobile number and password are non-blank and that the device is
 * online, then posts them. A successful reply stores the user id, auth header and entered
 * credentials in LoginPrefs. It then gets a Firebase messaging token and sends it to the server
 * before opening HomePage. The progress dialog opened at validation is dismissed by whichever
 * branch ends that chain. Stored credentials prefill the fields on the next launch, and back must
 * be pressed twice within a second to quit.
 */
package com.elvoto.enmart;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.Constants;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.services.LoginSignUpInterface;
import com.elvoto.enmart.services.LoginVO;
import com.elvoto.enmart.utils.NetworkConnectionChecker;
import com.enmeds.model.UserVO;
import com.google.firebase.iid.FirebaseInstanceId;

import dmax.dialog.SpotsDialog;

import java.util.Objects;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends AppCompatActivity {

    private AlertDialog progressDialog;
    private LinearLayout loginLayout;
    private TextInputEditText mobileNo, password;
    private TextInputLayout mobileNumberLayout, passwordLayout;
    /**
     * Holds 0 or 1; set by the first back press and reset to 0 by a delayed runnable.
     */
    int backPressCount = 0;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Objects.requireNonNull(getSupportActionBar()).hide();
        findView();
        getUserData();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void getUserData() {
        SharedPreferences prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        // Prefills only when a USER_ID is stored, meaning an earlier login completed its first
        // step.
        if (prefs.getString("USER_ID", null) != null) {
            mobileNo.setText(prefs.getString("USER_NAME", null));
            password.setText(prefs.getString("USER_PASS", null));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onTokenRefresh(String userId) {
        // getToken can return null before a token exists; the three retries run back to back with
        // no delay, and if all fail the user still goes to the home page without a token update.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken == null) {
            for (int i = 0; i < 3; i++) {
                refreshedToken = FirebaseInstanceId.getInstance().getToken();
            }
            if (refreshedToken == null) {
                Toast.makeText(getApplicationContext(), "Push notification not supported ", Toast.LENGTH_SHORT).show();
                logInIntent();
                return;
            }
        }
        updateUserFirebaseToken(userId, refreshedToken);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void updateUserFirebaseToken(String userId, String refreshedToken) {
        HttpApi httpApi = ApiInterface.getClient(this).create(HttpApi.class);
        UserVO userVO = new UserVO();
        // UUID.fromString throws if the x-user-id header was missing or not UUID text.
        userVO.setUserId(UUID.fromString(userId));
        userVO.setFireBaseToken(refreshedToken);
        httpApi.updateFirebaseToken(userVO).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a successful token update opens the home page; otherwise the user stays
                // here, although the login values are already saved.
                if (response.isSuccessful()) {
                    logInIntent();
                } else {
                    progressDialog.dismiss();
                    Snackbar.make(loginLayout, "failed", BaseTransientBottomBar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Snackbar.make(loginLayout, "failed", BaseTransientBottomBar.LENGTH_SHORT).show();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void requestLogIn(String username, String password) {
        LoginSignUpInterface.getClient().create(HttpApi.class)
                .logIn(new LoginVO(String.valueOf(username), String.valueOf(password)))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // Header names are looked up case-insensitively by OkHttp, so
                            // "authorization" matches any casing the server sends.
                            String header = response.headers().get("authorization");
                            String userId = response.headers().get("x-user-id");
                            SharedPreferences.Editor editor = getSharedPreferences("LoginPrefs", MODE_PRIVATE).edit();
                            editor.putString("USER_ID", userId);
                            editor.putString("USER_NAME", username);
                            editor.putString("USER_PASS", password);
                            editor.putString("authorization", header);
                            // apply writes to disk in the background but updates the in-memory
                            // preferences at once, so later reads in this process see the new
                            // values.
                            editor.apply();
                            onTokenRefresh(userId);
                        } else {
                            progressDialog.dismiss();
                            showAlert("Username & Password doesn't match!");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressDialog.dismiss();
                        showAlert("No internet connection!");
                    }
                });
    }

    private void showAlert(String alert) {
        progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
        builder.setTitle("Login failed!");
        builder.setMessage(alert);
        // The empty listener just lets the button close the dialog.
        builder.setNegativeButton("ok", (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * Finishing removes Login from the back stack; overridePendingTransition must follow
     * startActivity or finish to apply the animation.
     */
    private void logInIntent() {
        progressDialog.dismiss();
        Intent intent = new Intent(Login.this, HomePage.class);
        intent.putExtra("ACTIVITY_ID_TAG", Constants.HOME);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.swipe_in_right, R.anim.fade_out);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void findView() {
        loginLayout = findViewById(R.id.login_layout);
        mobileNumberLayout = findViewById(R.id.mobile_number_input_layout);
        passwordLayout = findViewById(R.id.password_input_layout);
        mobileNo = findViewById(R.id.username);
        password = findViewById(R.id.password);
        Button login = findViewById(R.id.loginbutton);
        Button signup = findViewById(R.id.signup);
        Button forgotPassword = findViewById(R.id.forgot_password);
        login.setOnClickListener(v -> {
            // Connectivity is checked before validation, so offline taps show only a toast and no
            // progress dialog.
            if (new NetworkConnectionChecker().isOnline(Login.this)) validateLogInData();
            else
                Toast.makeText(Login.this, "Please check your data connection", Toast.LENGTH_SHORT).show();
        });

        signup.setOnClickListener(v -> {
            // Sign-up keeps Login on the back stack, whereas forgot-password below finishes it.
            startActivity(new Intent(Login.this, EnterMobileNo.class));
            overridePendingTransition(R.anim.swipe_in_right, R.anim.fade_out);
        });

        forgotPassword.setOnClickListener(v -> {
            startActivity(new Intent(Login.this, ForgotPasswordEnterMobileNo.class));
            finish();
            overridePendingTransition(R.anim.swipe_in_right, R.anim.fade_out);
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void validateLogInData() {
        // Both fields are checked before returning, so both error messages can show at once.
        boolean success = true;
        if (StringUtils.isBlank(mobileNo.getText().toString())) {
            success = false;
            mobileNumberLayout.setError("Enter mobile number");
        }
        if (StringUtils.isBlank(password.getText().toString())) {
            success = false;
            passwordLayout.setError("Enter password");
        }
        if (success) {
            showProgressDialog();
            requestLogIn(mobileNo.getText().toString(), password.getText().toString());
        }
    }

    private void showProgressDialog() {
        progressDialog = new SpotsDialog(Login.this, R.style.Custom);
        progressDialog.show();
    }

    /**
     * Each press posts its own reset one second later; e.g. presses at 0 s and 0.8 s quit, but a
     * second press at 1.2 s finds the counter already reset and shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (backPressCount == 0) {
            backPressCount = 1;
            Toast.makeText(this, "Press back again to quit", Toast.LENGTH_SHORT).show();
        } else if (backPressCount > 0) {
            finish();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressCount = 0;
            }
        }, 1000);
    }
}
