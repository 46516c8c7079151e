// Stand-in for Google Play services' AdListener (AdMob): an ad service, not rebuilt here.
package com.google.android.gms.ads;

/**
 * Only two callbacks here. AdMob's class also has onAdOpened and onAdClosed.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
