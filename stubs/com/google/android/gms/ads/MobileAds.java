// Stand-in for Google Play services' MobileAds (AdMob): an ad service, not rebuilt here. Its
// rewarded video shows nothing, but runs the listener through a whole viewing so the app's reward
// code runs: loadAd answers onRewardedVideoAdLoaded, and show opened, started, rewarded and closed.
// Answers come on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad per call; AdMob returns one shared instance.
        return new VideoSinAnuncio();
    }

    private static class VideoSinAnuncio implements RewardedVideoAd {

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener mListener;
        private boolean mCargado;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            mListener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCargado = true;
                    if (mListener != null) {
                        mListener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return mCargado;
        }

        @Override
        public void show() {
            if (!mCargado) {
                return;
            }
            mCargado = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener == null) {
                        return;
                    }
                    mListener.onRewardedVideoAdOpened();
                    mListener.onRewardedVideoStarted();
                    // Fixed reward here; AdMob gives the ad unit's configured type and amount.
                    mListener.onRewarded(new RewardItem() {
                        @Override
                        public String getType() {
                            return "coins";
                        }

                        @Override
                        public int getAmount() {
                            return 1;
                        }
                    });
                    mListener.onRewardedVideoAdClosed();
                }
            });
        }
    }
}
