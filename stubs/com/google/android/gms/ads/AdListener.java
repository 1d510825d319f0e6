// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): ad event callbacks, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
