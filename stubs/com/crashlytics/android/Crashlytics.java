// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): reported exceptions are written to the log
// instead of being sent to a crash-report service.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
