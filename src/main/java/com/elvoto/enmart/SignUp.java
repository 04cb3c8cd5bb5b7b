/*
 * Collects the first name, email and password for a phone number that is already verified. It
 * checks them on the device and posts the new account to the sign-up endpoint. onCreate starts
 * fetching the Firebase user's id token in the background, and signUp sends whatever token has
 * arrived by then. On success the number and password go to LoginPrefs and SplashScreen takes
 * over; a 409 answer is shown as a number already in use.
 */
package com.elvoto.enmart;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.widget.LinearLayout;

import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.services.LoginSignUpInterface;
import com.enmeds.model.UserVO;
import com.enmeds.model.type.UserType;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import dmax.dialog.SpotsDialog;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last step of sign-up: VerifyPhoneActivity opens it with MOBILE_NO once the phone is verified.
 * The new account is stored in LoginPrefs as Login stores it, and SplashScreen then logs it in,
 * sends the Firebase token and opens HomePage.
 */
public class SignUp extends AppCompatActivity {

    private LinearLayout signUpLayout;
    private TextInputEditText firstName, email, password, confirmPassword;
    private TextInputLayout firstNameLayout, emailLayout, passwordLayout, confirmPasswordLayout;
    /**
     * number is the verified mobile number from the intent; uidToken stays null until the token
     * task finishes, and also when there is no Firebase user or the task fails.
     */
    private String number, uidToken;
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        number = getIntent().getStringExtra("MOBILE_NO");

        // The Firebase id token of the verified phone goes with the sign-up, as in EnterNewPassword.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            // Passing true asks Firebase for a fresh token instead of a cached one.
            firebaseUser.getIdToken(true).addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    uidToken = task.getResult().getToken();
                }
            });
        }
        findView();
    }

    private void findView() {
        signUpLayout = findViewById(R.id.sign_up_layout);
        firstName = findViewById(R.id.first_name);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.confirm_password);
        firstNameLayout = findViewById(R.id.first_name_text_layout);
        emailLayout = findViewById(R.id.email_text_layout);
        passwordLayout = findViewById(R.id.password_text_layout);
        confirmPasswordLayout = findViewById(R.id.confirm_password_text_layout);
        findViewById(R.id.sign_up_button).setOnClickListener(v -> {
            if (isValidForm()) signUp();
        });
    }

    // Same password rules and texts as EnterNewPassword
    private boolean isValidForm() {
        // Every field is checked and has its old error cleared first, so all current problems show
        // at once rather than one per tap.
        boolean success = true;
        String pass = String.valueOf(password.getText());
        firstNameLayout.setError(null);
        emailLayout.setError(null);
        passwordLayout.setError(null);
        confirmPasswordLayout.setError(null);
        if (StringUtils.isBlank(firstName.getText())) {
            success = false;
            firstNameLayout.setError("Enter first name");
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(String.valueOf(email.getText()).trim()).matches()) {
            success = false;
            emailLayout.setError("Enter valid email");
        }
        // The password rules are chained, so only the first broken one shows. A 4-character
        // password gets the length message even if Confirm password differs. The match is checked
        // only after the password passes the other rules.
        if (StringUtils.isEmpty(pass)) {
            success = false;
            passwordLayout.setError("Enter password");
        } else if (pass.length() < 6) {
            success = false;
            passwordLayout.setError("Password must have at least 6 characters");
        } else if (!EnterNewPassword.isValidPassword(pass)) {
            success = false;
            passwordLayout.setError("Password must contain characters and digits");
        } else if (!pass.equals(String.valueOf(confirmPassword.getText()))) {
            success = false;
            confirmPasswordLayout.setError("Password and Confirm password doesn't match");
        }
        return success;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void signUp() {
        // The dialog stays up until the request answers, and both callbacks dismiss it.
        progressDialog = new SpotsDialog(this, R.style.Custom);
        progressDialog.show();
        // Kept final so the callback can store the same password that was sent.
        final String pass = String.valueOf(password.getText());
        UserVO userVO = new UserVO();
        userVO.setMobileNo(number);
        // The mobile number is also the user name, the value later sent as userName at login.
        userVO.setUserName(number);
        userVO.setFirstName(String.valueOf(firstName.getText()).trim());
        userVO.setEmailId(String.valueOf(email.getText()).trim());
        userVO.setPassword(pass);
        userVO.setUserType(UserType.USER);
        userVO.setTokenInformation(uidToken);

        // This client adds no authorization header, as there is no login token yet.
        HttpApi httpApi = LoginSignUpInterface.getClient().create(HttpApi.class);
        httpApi.signUp(userVO).enqueue(new Callback<UserVO>() {
            @Override
            public void onResponse(@NonNull Call<UserVO> call, @NonNull Response<UserVO> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // Stored as Login stores them: SplashScreen logs in with these.
                    SharedPreferences.Editor editor = getSharedPreferences("LoginPrefs", MODE_PRIVATE).edit();
                    // USER_NAME holds the number, matching the user name set on the new account.
                    editor.putString("USER_NAME", number);
                    editor.putString("USER_PASS", pass);
                    editor.apply();
                    startActivity(new Intent(SignUp.this, SplashScreen.class));
                    finish();
                    overridePendingTransition(R.anim.swipe_in_right, R.anim.fade_out);
                } else {
                    // 409 is the HTTP conflict status and is shown as a mobile number already in
                    // use; any other error status gets the generic message.
                    Snackbar.make(signUpLayout, response.code() == 409 ? "Mobile number already exist" : "Sign up failed!", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserVO> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                Snackbar.make(signUpLayout, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes to Login rather than to the verification screen, and this activity closes.
        startActivity(new Intent(SignUp.this, Login.class));
        finish();
    }
}
