/* Stand-in for the AppsFlyer SDK: hears whether an event was sent. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
