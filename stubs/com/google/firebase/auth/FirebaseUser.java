// Stand-in for Firebase's FirebaseUser: a user signed in by phone. Its id token is "phone:" + the
// number as it was verified, the form the shop server stand-in reads.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("phone:" + phoneNumber));
    }
}
