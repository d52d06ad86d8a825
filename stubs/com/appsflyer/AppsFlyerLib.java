/*
 * Stand-in for the AppsFlyer SDK: the served SDK, once started, needs optional referrer libraries
 * that no registry here serves. Until it is started with a dev key it refuses each event; after
 * that it logs each event, name and values, under the tag "AppsFlyer" and answers success.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import org.json.JSONObject;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** The conversion listener is not called by this stand-in: attribution needs the real service. */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = devKey != null && !devKey.isEmpty();
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        if (!started) {
            listener.onError(10, "AppsFlyer is not started with a dev key");
            return;
        }
        Log.i("AppsFlyer", eventName + " " + new JSONObject(eventValues));
        listener.onSuccess();
    }
}
