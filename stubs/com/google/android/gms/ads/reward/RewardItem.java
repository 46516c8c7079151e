// Stand-in for Google Play services' RewardItem (AdMob rewarded video): an ad service, not
// rebuilt here.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
