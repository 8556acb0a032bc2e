// Stand-in for the Google Mobile Ads SDK's NativeExpressAdView (the ad service is not rebuilt here):
// a plain View that inflates from a layout and keeps the ad slot's place; loadAd fetches no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
