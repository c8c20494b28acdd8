// Stand-in for TopOn's interstitial ad: no ad network; showing plays show, video start, video end and close.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATPlacement;

public class ATInterstitial {
    private final ATPlacement placement;
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        placement = new ATPlacement(placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        placement.load(() -> listener.onInterstitialAdLoaded(), e -> listener.onInterstitialAdLoadFail(e));
    }

    public boolean isAdReady() {
        return placement.isReady();
    }

    /**
     * The activity is ignored and nothing is drawn; the callbacks just play in turn, where TopOn
     * shows a full-screen ad.
     */
    public void show(Activity activity) {
        placement.show(i -> listener.onInterstitialAdShow(i), i -> listener.onInterstitialAdVideoStart(i),
                i -> listener.onInterstitialAdVideoEnd(i), i -> listener.onInterstitialAdClose(i));
    }
}
