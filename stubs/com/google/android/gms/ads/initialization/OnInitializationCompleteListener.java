/* Stand-in for AdMob (an ad service, not rebuilt here): hears that its start is complete. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
