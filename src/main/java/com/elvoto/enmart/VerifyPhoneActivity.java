/*
 * Verifies a phone number with a Firebase SMS code. onCreate reads the number and a flow code from
 * the launching intent and requests a code, and mCallBack stores the verification id and resend
 * token that Firebase returns. A code, either auto-retrieved or typed in, becomes a credential
 * through verifyCode and is signed in; on success intentCode picks EnterNewPassword or SignUp.
 * progressDialog is shown before verifyCode and dismissed on every outcome, so showProgressDialog
 * must run first. isOnline gates sending and verifying, and a back press returns to the number
 * entry screen of the current flow.
 */
package com.elvoto.enmart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoto.enmart.services.Constants;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import dmax.dialog.SpotsDialog;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class VerifyPhoneActivity extends AppCompatActivity {
    private EditText editText;
    private ProgressBar progressBar;
    private ProgressDialog progress;
    private Button resendButton;

    /**
     * Null until onCodeSent runs; verifyCode refuses to build a credential without it.
     */
    private String mVerificationId;
    private FirebaseAuth mAuth;
    private String phoneNumberWithCode;
    private String number;
    /**
     * Set from the INTENT_CODE extra, with 0 when the extra is missing; only compared against
     * Constants.FORGET_PASSWORD_INTENT.
     */
    private int intentCode;
    private LinearLayout layout;
    /**
     * Null until showProgressDialog runs; both verifyCode and the sign-in listener call dismiss on
     * it.
     */
    private AlertDialog progressDialog;
    /**
     * Null until onCodeSent delivers a token; the resend button passes whatever value it holds at
     * click time.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks

            mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(verificationId, forceResendingToken);
            // Both values are kept so later code entry and resends refer to this request.
            mVerificationId = verificationId;
            mResendToken = forceResendingToken;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // getSmsCode is null when the credential arrives without an SMS code, and then nothing
            // further happens here.
            final String code = phoneAuthCredential.getSmsCode();
            if (code != null){
                // Fills the input so the user sees the auto-retrieved code.
                editText.setText(code);
                // Shows the dialog that verifyCode and the sign-in listener will later dismiss.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });
                verifyCode(code);
            }

        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // The failure message is only shown as a toast; the resend button from the 25-second
            // timer is the way to try again.
            Toast.makeText(VerifyPhoneActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);

        getSupportActionBar().hide();
        // Firebase is initialised before FirebaseAuth.getInstance is called on the next line.
        FirebaseApp.initializeApp(getApplicationContext());

        mAuth = FirebaseAuth.getInstance();
        findView();
        // The number with its country code is what the SMS is sent to; the plain number is what is
        // passed on to later screens and stored in preferences.
        phoneNumberWithCode = getIntent().getStringExtra("MOBILE_NO_WITH_CODE");
        number = getIntent().getStringExtra("MOBILE_NO");
        TextView contactNumber = findViewById(R.id.mobile_number_text);
        contactNumber.setText(phoneNumberWithCode);
        intentCode = getIntent().getIntExtra("INTENT_CODE", 0);
        // When offline, Retry opens EnterMobileNo without finishing this activity.
        if (isOnline()) {
            sendVerificationCode(phoneNumberWithCode);
        } else {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("No internet connection").setPositiveButton("Retry", (dialog, which) -> {
                startActivity(new Intent(this, EnterMobileNo.class));
            }).show();
        }
        findViewById(R.id.buttonSignIn).setOnClickListener(view -> {
            if (isOnline()) {
                progressBar.setVisibility(View.INVISIBLE);
                String code = editText.getText().toString().trim();

                // Codes shorter than six characters are rejected, so "12345" shows the error while
                // "123456" and "1234567" both pass on to verification.
                if (code.isEmpty() || code.length() < 6) {
                    editText.setError("Enter code...");
                    editText.requestFocus();
                    return;
                }

                showProgressDialog();
                verifyCode(code);
            } else {
                // When offline, Retry opens the system settings screen instead of retrying.
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle("No internet connection").setPositiveButton("Retry", (dialog, which) -> {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                }).show();
            }

        });
        // After 25000 ms (25 s) the spinner is hidden and the resend button is revealed, whatever
        // state the verification is in by then.
        new Handler().postDelayed(() -> {
            progressBar.setVisibility(View.INVISIBLE);
            resendButton.setVisibility(View.VISIBLE);
        }, 25000);
        // Resends using the stored token and shows the spinner again.
        resendButton.setOnClickListener(view -> {
            resendVerificationCode(phoneNumberWithCode, mResendToken);
            progressBar.setVisibility(View.VISIBLE);
        });
    }


    /**
     * Must run before anything touches these views; layout is the anchor for every Snackbar, and
     * resendButton is the view with id skip.
     */
    private void findView() {
        progressBar = findViewById(R.id.progressbar);
        editText = findViewById(R.id.editTextCode);
        resendButton = findViewById(R.id.skip);
        layout = findViewById(R.id.view1);
    }


    //---resend verification code---
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        // Requests a new code with a 60-second timeout, with this activity as the callback host
        // and the earlier token so Firebase treats it as a resend.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber, 60, TimeUnit.SECONDS, this, mCallBack, token);
    }

    private void verifyCode(String code) {
        // Needs both a connection and a verification id. If either is missing the dialog is
        // dismissed, and the message is "OTP verification failed" when online but no code has been
        // sent yet, or "No internet connection !" otherwise.
        if (isOnline() && mVerificationId != null) {
            PhoneAuthCredential credential =
                    PhoneAuthProvider.getCredential(mVerificationId, code);
            signInWithCredential(credential);
        } else {
            progressDialog.dismiss();
            Snackbar.make(layout, isOnline() ? "OTP verification failed" : "No internet connection !", Snackbar.LENGTH_SHORT).show();
        }

    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        // The listener runs when the sign-in task finishes; every branch dismisses the dialog
        // before acting.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // FORGET_PASSWORD_INTENT leads to the new-password screen; any other value
                        // leads to SignUp.
                        if (intentCode == Constants.FORGET_PASSWORD_INTENT) {
                            progressDialog.dismiss();
                            forgetPasswordIntent();
                        } else {
                            progressDialog.dismiss();
                            signUpIntent();
                        }


                    } else {
                        progressDialog.dismiss();
                        Snackbar snackbar = Snackbar.make(layout, "OTP verification failed", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                });
    }

    //sends the verification code to the phone number
    private void sendVerificationCode(String number) {
        // The spinner stays visible until the 25-second timer hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Initial request with a 60-second timeout and no resend token; TaskExecutors.MAIN_THREAD
        // runs the callbacks on the main thread so they can touch views.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                number,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallBack
        );

    }

    private void signUpIntent() {
        // Stores the plain number under USER_NAME in LoginPrefs before moving to SignUp.
        SharedPreferences preferences = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        editor.putString("USER_NAME", number);
        editor.apply();
        Intent intent = new Intent(VerifyPhoneActivity.this, SignUp.class);
        intent.putExtra("MOBILE_NO", number);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from SignUp cannot return to
        // this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    private void forgetPasswordIntent() {
        Intent intent = new Intent(VerifyPhoneActivity.this, EnterNewPassword.class);
        intent.putExtra("MOBILE_NO", number);
        // Same flags as the sign-up path, so back from EnterNewPassword cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    protected boolean isOnline() {
        // requireNonNull throws if the connectivity service is unavailable; a network that is
        // still connecting counts as online.
        ConnectivityManager cm = (ConnectivityManager) Objects.requireNonNull(getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // The forgot-password flow goes back to its own number screen and also removes USER_NAME
        // from LoginPrefs; any other flow goes to EnterMobileNo.
        if (intentCode == Constants.FORGET_PASSWORD_INTENT) {
            startActivity(new Intent(VerifyPhoneActivity.this, ForgotPasswordEnterMobileNo.class));
            SharedPreferences preferences = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.remove("USER_NAME");
            editor.apply();
        } else {
            startActivity(new Intent(VerifyPhoneActivity.this, EnterMobileNo.class));
        }
        finish();
    }

    private void showProgressDialog() {
        // A new SpotsDialog is created on each call, and the field points to the most recent one.
        progressDialog = new SpotsDialog(VerifyPhoneActivity.this, R.style.Custom);
        progressDialog.show();
    }

}
