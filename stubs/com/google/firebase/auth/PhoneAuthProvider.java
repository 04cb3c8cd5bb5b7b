// Stand-in for Firebase's PhoneAuthProvider: "sends" a random 6-digit code by logging it like an
// arriving SMS (Log.i, tag "FirebaseAuth", "Verification code 123456 sent to +919876543210") and
// reports onCodeSent on the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    // verification id -> {phone number, code}
    private static final Map<String, String[]> SENT = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The verified phone number, or null when the code is not the one sent for that id. */
    static synchronized String phoneFor(PhoneAuthCredential credential) {
        String[] sent = SENT.get(credential.verificationId);
        return sent != null && sent[1].equals(credential.getSmsCode()) ? sent[0] : null;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            SENT.put(verificationId, new String[]{phoneNumber, code});
        }
        Log.i("FirebaseAuth", "Verification code " + code + " sent to " + phoneNumber);
        executor.execute(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        verifyPhoneNumber(phoneNumber, timeout, unit, TaskExecutors.MAIN_THREAD, callbacks);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
