/*
 * Sets a new password, then signs the user in and registers the device for push messages. onCreate
 * asks Firebase for a fresh ID token and stores it in uidToken, while the two password fields are
 * checked on every keystroke and again on tap. The tap sends the password, user type USER and that
 * token to the server. A returned user starts a chain of asynchronous steps, each begun from the
 * previous one's success: save the user name and password in LoginPrefs, log in to store the
 * authorization and x-user-id headers, fetch the Firebase instance token, send it to the server,
 * and open HomePage after a delay. If the tap comes before the ID-token task completes, uidToken
 * is still null when sent.
 */
package com.elvoto.enmart;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvoto.enmart.services.ApiInterface;
import com.elvoto.enmart.services.Constants;
import com.elvoto.enmart.services.HttpApi;
import com.elvoto.enmart.services.LoginSignUpInterface;
import com.elvoto.enmart.services.LoginVO;
import com.enmeds.model.UserVO;
import com.enmeds.model.type.UserType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.iid.FirebaseInstanceId;

import dmax.dialog.SpotsDialog;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterNewPassword extends AppCompatActivity {

    // Initializing the views
    private TextInputEditText passwordEditText;
    private LinearLayout newPasswordLayout;
    /**
     * passwordString holds the first field's latest text, copied there by both watchers; uidToken
     * is filled only by the token callback.
     */
    private String passwordString, uidToken;
    private TextInputLayout passwordInputLayout;
    private TextInputLayout confirmPasswordInputLayout;

    // Initializing progress dialog
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_new_password);

        // getting current logged in user
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Getting current user token Id from firebase
        if (firebaseUser != null) {
            // Passing true forces a fresh token from Firebase instead of a cached one.
            firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                public void onComplete(@NonNull Task<GetTokenResult> task) {
                    // On failure uidToken stays null and is later sent as null.
                    if (task.isSuccessful() && task.getResult() != null) {
                        Log.d("TOKEN_ID_R", "onComplete: token received");
                        // Assigning token value to a variable
                        uidToken = task.getResult().getToken();
                    }
                }
            });
        }
        // method for finding views
        findView();
    }

    // Builds to assign value to views
    private void findView() {

        newPasswordLayout = findViewById(R.id.new_password_linear_layout);
        passwordEditText = findViewById(R.id.password);
        // A local variable, yet usable in the listeners below since it is never reassigned.
        TextInputEditText confirmPasswordEditText = findViewById(R.id.confirm_password);

        passwordInputLayout = findViewById(R.id.password_text_layout);
        confirmPasswordInputLayout = findViewById(R.id.confirm_password_text_layout);

        Button changePasswordButton = findViewById(R.id.change_password_button);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {

                // The checks run in order, and the first failure sets its error and stops: "abc12"
                // fails on length, "abcdef" passes length but has no digit, and "123456" has no
                // lowercase letter.
                if (!StringUtils.isNotEmpty(passwordEditText.getText().toString())) {
                    passwordInputLayout.setError("Enter password");
                    return;
                } else if (StringUtils.length(passwordEditText.getText()) < 6) {
                    passwordInputLayout.setError("Password must have at least 6 characters");
                    return;
                } else if (!isValidPassword(passwordEditText.getText().toString())) {
                    passwordInputLayout.setError("Password must contain characters and digits");
                    return;
                } else if (!StringUtils.isNotEmpty(passwordEditText.getText().toString()) || !confirmPasswordEditText.getText().toString().equals(passwordString)) {
                    // The Runnable runs one second later, after the error set below, and hides
                    // that error again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirmPasswordInputLayout.setErrorEnabled(false);
                        }
                    }, 1000);
                    confirmPasswordInputLayout.setError("Password and Confirm password doesn't match");
                    return;
                }
                // Calling changePassword() method
                changePassword();
            }
        });
        // beforeTextChanged clears the error on each edit and onTextChanged sets it again if the
        // new text still fails, so the message always matches the current text.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                passwordInputLayout.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Password must have at least 6 characters with letters and digits
                if (StringUtils.isEmpty(passwordEditText.getText())) {
                    passwordInputLayout.setError("Enter password");
                } else if (StringUtils.length(s) < 6) {
                    passwordInputLayout.setError("Password must have at least 6 characters");
                } else if (!isValidPassword(passwordEditText.getText().toString())) {
                    passwordInputLayout.setError("Password must contain characters and digits");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps passwordString in step with the first field; the click handler and
                // changePassword read it instead of the view.
                passwordString = passwordEditText.getText().toString();
            }
        });

        // The same live checks for the confirm field, applied to its own text s.
        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                confirmPasswordInputLayout.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Password must have at least 6 characters with letters and digits
                if (StringUtils.isEmpty(s)) {
                    confirmPasswordInputLayout.setError("Enter password");
                } else if (StringUtils.length(s) < 6) {
                    confirmPasswordInputLayout.setError("Password must have at least 6 characters");
                } else if (!isValidPassword(s.toString())) {
                    confirmPasswordInputLayout.setError("Password must contain characters and digits");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the first field, not this one, so the confirm value is read only at the
                // click.
                passwordString = passwordEditText.getText().toString();
            }
        });
    }

    // calling api for updating new password
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void changePassword() {

        // Displaying progress dialog
        showProgressDialog();
        // The request carries no user name; besides the new password it holds only the user type
        // and the Firebase ID token.
        HttpApi httpApi = LoginSignUpInterface.getClient().create(HttpApi.class);
        UserVO userVO = new UserVO();
        userVO.setPassword(passwordString);
        userVO.setUserType(UserType.USER);
        userVO.setTokenInformation(uidToken);

        Call<UserVO> call = httpApi.updatePassword(userVO);
        call.enqueue(new Callback<UserVO>() {
            @Override
            public void onResponse(@NonNull Call<UserVO> call, @NonNull Response<UserVO> response) {
                // Only a successful status with a non-null body goes on; every other case falls
                // through to the error Snackbar below.
                if (response.isSuccessful()) {
                    UserVO vo = response.body();
                    if (vo != null) {
                        getSharedPreferences("LoginPrefs", MODE_PRIVATE);
                        LinearLayout layout = findViewById(R.id.new_password_linear_layout);
                        Snackbar.make(layout, "Password changed successfully", Snackbar.LENGTH_SHORT).show();
                        // Dismissed here because none of the later steps shows a dialog.
                        progressDialog.dismiss();

                        // Storing login credentials
                        SharedPreferences.Editor prefsEditor = getSharedPreferences("LoginPrefs", MODE_PRIVATE).edit();
                        prefsEditor.putString("USER_NAME", vo.getUserName());
                        prefsEditor.putString("USER_PASS", passwordString);
                        // apply() writes to disk in the background, but the values can be read
                        // from these preferences at once.
                        prefsEditor.apply();

                        // Logs in with the name the server returned and the password just set.
                        requestLogIn(vo.getUserName(), passwordString);
                        return;
                    }
                }
                progressDialog.dismiss();
                Snackbar.make(newPasswordLayout, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<UserVO> call, Throwable t) {
                progressDialog.dismiss();
                Snackbar.make(newPasswordLayout, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    // logging in user for getting authorization headers
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void requestLogIn(String username, String password) {
        Call<ResponseBody> call;
        HttpApi httpApi = LoginSignUpInterface.getClient().create(HttpApi.class);
        // String.valueOf turns a null name into the text "null" rather than passing null.
        LoginVO loginVO = new LoginVO(String.valueOf(username), String.valueOf(password));
        call = httpApi.logIn(loginVO);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    // OkHttp looks up header names without regard to case; a missing header gives
                    // null, and that null is then stored.
                    String authorization = response.headers().get("authorization");
                    String userId = response.headers().get("x-user-id");
                    SharedPreferences.Editor prefsEditor = getSharedPreferences("LoginPrefs", MODE_PRIVATE).edit();
                    prefsEditor.putString("USER_ID", userId);
                    prefsEditor.putString("authorization", authorization);
                    prefsEditor.apply();
                    // Continues the chain with the stored user id.
                    onTokenRefresh(userId);
                } else {
                    // A rejected login sends the user to the login screen and closes this one.
                    startActivity(new Intent(EnterNewPassword.this, Login.class));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Snackbar.make(newPasswordLayout, "Something went wrong!", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    // getting instance id
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onTokenRefresh(String userId) {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // getToken() returns null while no instance token exists yet; the loop calls it three more
        // times in a row without waiting, and only the last result counts.
        if (refreshedToken == null) {
            for (int i = 0; i < 3; i++) {
                refreshedToken = FirebaseInstanceId.getInstance().getToken();
            }
            if (refreshedToken == null) {
                // If the token is still null, push setup is skipped and the user goes home anyway.
                Toast.makeText(getApplicationContext(), "Push notification not supported ", Toast.LENGTH_SHORT).show();
                successIntent();
                return;
            }
        }
        // method for sending the Firebase token to the server
        updateUserFireBaseToken(userId, refreshedToken);
    }

    // Sending the user's Firebase token to the server
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void updateUserFireBaseToken(String userID, String fireBaseToken) {
        Call<ResponseBody> call;
        // This runs only after requestLogIn has stored USER_ID and authorization in LoginPrefs.
        HttpApi httpApi = ApiInterface.getClient(this).create(HttpApi.class);
        UserVO vo = new UserVO();
        // UUID.fromString throws if the x-user-id header was missing or not in UUID form.
        vo.setUserId(UUID.fromString(userID));
        vo.setFireBaseToken(fireBaseToken);

        call = httpApi.updateFirebaseToken(vo);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only success goes home; after either failure the user stays here with a
                // Snackbar.
                if (response.isSuccessful()) {
                    successIntent();
                } else {
                    Snackbar.make(newPasswordLayout, "Firebase token update failed", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Snackbar.make(newPasswordLayout, "Firebase token update failed", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    // Moving to the home page after a short delay
    private void successIntent() {
        // HomePage opens 1200 ms later, and finish removes this screen from the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(EnterNewPassword.this, HomePage.class);
                intent.putExtra("ACTIVITY_ID_TAG", Constants.HOME);
                startActivity(intent);
                finish();
            }
        }, 1200);
    }

    // Password validation
    public static boolean isValidPassword(String password) {
        // The lookaheads need at least one lowercase letter and one digit anywhere, and .{4,20}
        // fixes the whole length at 4 to 20, so "ABC123" fails. Together with the six-character
        // check, a valid password has 6 to 20 characters; a 21-character one gets the "characters
        // and digits" message.
        String regEx = "((?=.*[a-z])(?=.*\\d).{4,20})";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    // When user clicks on change password the progress dialog is invoked
    // until all the data is changed it stays visible
    private void showProgressDialog() {
        // Each call makes a new dialog, and the field keeps only the latest one for the callbacks
        // to dismiss.
        progressDialog = new SpotsDialog(this, R.style.Custom);
        progressDialog.show();
    }
}
