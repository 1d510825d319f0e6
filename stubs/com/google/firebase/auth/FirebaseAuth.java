// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): the signed-in user comes from the
// system properties firebase.auth.uid / firebase.auth.name, read on every call; nobody is signed in when uid is unset.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("firebase.auth.uid");
        if (uid == null || uid.isEmpty()) {
            return null;
        }
        return new FirebaseUser(uid, System.getProperty("firebase.auth.name"));
    }
}
