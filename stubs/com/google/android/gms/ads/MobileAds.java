// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): the SDK start; this stand-in serves no ad,
// so it only writes to the log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialize: this build serves no ads");
    }
}
