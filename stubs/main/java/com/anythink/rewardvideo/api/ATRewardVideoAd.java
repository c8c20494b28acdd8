// Stand-in for TopOn's reward video ad: no ad network; showing plays start, end, reward and close.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATPlacement;

public class ATRewardVideoAd {
    private final ATPlacement placement;
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        placement = new ATPlacement(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        placement.load(() -> listener.onRewardedVideoAdLoaded(), e -> listener.onRewardedVideoAdFailed(e));
    }

    public boolean isAdReady() {
        return placement.isReady();
    }

    /**
     * The activity is ignored and no video plays, yet onReward still fires each time, where TopOn
     * plays a real video.
     */
    public void show(Activity activity) {
        placement.show(i -> listener.onRewardedVideoAdPlayStart(i), i -> listener.onRewardedVideoAdPlayEnd(i),
                i -> listener.onReward(i), i -> listener.onRewardedVideoAdClosed(i));
    }
}
