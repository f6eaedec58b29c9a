// Stand-in for Firebase Authentication's FirebaseUser: an e-mail account kept in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getProviderId() {
        return "firebase";
    }

    public Task<Void> delete() {
        return FirebaseAuth.getInstance().delete(this);
    }
}
