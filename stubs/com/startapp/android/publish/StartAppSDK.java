package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the ad service's set-up. The ad service is not rebuilt here: init does nothing.
 */
public class StartAppSDK {

    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
