/* Stand-in for AdMob (an ad service, not rebuilt here): the state of its start. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
