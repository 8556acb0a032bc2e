// Stand-in for the Google Mobile Ads SDK's AdRequest (the ad service is not rebuilt here):
// just what the app calls, new AdRequest.Builder().build(). It asks for nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
