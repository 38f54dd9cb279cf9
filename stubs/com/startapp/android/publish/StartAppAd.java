package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the ad service's interstitial ad. The ad service is not rebuilt here: this shows
 * no ad and loads nothing.
 */
public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void showAd() {
    }

    public void loadAd() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBackPressed() {
    }
}
