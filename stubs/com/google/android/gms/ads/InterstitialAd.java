// Stand-in for Google Mobile Ads (com.google.android.gms.ads.InterstitialAd): a full-screen ad that never gets an
// ad to show: every loadAd ends in onAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd: no fill");
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    public void show() {
        Log.w(TAG, "show: the interstitial has not loaded");
    }
}
