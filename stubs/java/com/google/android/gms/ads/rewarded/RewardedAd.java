// Stand-in for Google Mobile Ads rewarded ads (not served here): a plain ad that loads at once, shows nothing and grants its reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        handler.post(callback::onRewardedAdLoaded);
    }

    /**
     * This stub shows even if loadAd never ran, while the library's unloaded ad fails to show
     * instead.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        handler.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
            });
            callback.onRewardedAdClosed();
        });
    }
}
