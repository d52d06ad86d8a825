/* Stand-in for AdMob (an ad service, not rebuilt here): hears what an ad paid. */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
