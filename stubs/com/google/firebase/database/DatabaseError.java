// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseError): why a listener was cancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
