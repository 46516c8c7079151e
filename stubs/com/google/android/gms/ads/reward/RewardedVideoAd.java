// Stand-in for Google Play services' RewardedVideoAd (AdMob): an ad service, not rebuilt here. The
// stand-in's behaviour is in MobileAds, which gives it.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest adRequest);

    boolean isLoaded();

    void show();
}
