// Stand-in for Google Mobile Ads rewarded ads (not served here): a plain ad that loads at once, shows nothing and grants its reward.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
