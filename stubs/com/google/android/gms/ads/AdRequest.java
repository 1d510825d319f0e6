// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): a request for an ad, made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code for "no ad to show". */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
