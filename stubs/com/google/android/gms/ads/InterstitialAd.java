// Stand-in for Google Play services' InterstitialAd (AdMob): an ad service, not rebuilt here.
// There is never an ad: loading answers onAdFailedToLoad (no fill) on the main thread, and show
// does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private String mAdUnitId;
    private AdListener mAdListener;

    /** How many interstitials the app has asked for (loadAd), for the tests. */
    public static int pedidos;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        pedidos++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
    }
}
