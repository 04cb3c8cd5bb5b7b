// Stand-in for Firebase's FirebaseAuth: signs in with a phone credential whose code is the one
// PhoneAuthProvider sent for its verification id; task listeners run on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = PhoneAuthProvider.phoneFor(credential);
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseException("The verification code is invalid"));
        }
        currentUser = new FirebaseUser(phoneNumber);
        return Tasks.forResult(currentUser);
    }
}
