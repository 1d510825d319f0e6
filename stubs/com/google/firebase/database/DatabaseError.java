// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseError): why a listener was cancelled.
package com.google.firebase.database;

public class DatabaseError {
}
