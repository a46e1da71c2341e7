// Stand-in for Google Mobile Ads rewarded ads (not served here): a plain ad that loads at once, shows nothing and grants its reward.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
