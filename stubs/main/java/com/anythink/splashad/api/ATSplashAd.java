// Stand-in for TopOn's splash ad: no ad network; showing plays show and dismiss.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATPlacement;

public class ATSplashAd {
    private final ATPlacement placement;
    private ATSplashAdListener listener;

    public ATSplashAd(Context context, String placementId) {
        placement = new ATPlacement(placementId);
    }

    public void setAdListener(ATSplashAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        placement.load(() -> listener.onAdLoaded(), e -> listener.onNoAdError(e));
    }

    public boolean isAdReady() {
        return placement.isReady();
    }

    /**
     * The activity is ignored and no splash is drawn, unlike TopOn, which shows the ad.
     */
    public void show(Activity activity) {
        placement.show(i -> listener.onAdShow(i), i -> listener.onAdDismiss(i));
    }
}
