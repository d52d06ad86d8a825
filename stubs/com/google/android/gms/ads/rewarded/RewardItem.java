/* Stand-in for AdMob (an ad service, not rebuilt here): the reward that a rewarded ad gives. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
