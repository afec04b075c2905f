// Stand-in for the Firebase Instance ID class of the same name.
package com.google.firebase.iid;

import java.util.UUID;

/** One instance per process; its token is made on first use and kept. */
public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            // The token is made locally and is never null, unlike the SDK, which can return null
            // before a token exists.
            token = "fiid-" + UUID.randomUUID();
        }
        return token;
    }
}
