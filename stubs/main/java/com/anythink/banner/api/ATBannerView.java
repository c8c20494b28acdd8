// Stand-in for TopOn's banner view: no ad network; a loaded banner reads "广告" and plays loaded, then show.
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.anythink.core.api.ATPlacement;

public class ATBannerView extends TextView {
    private ATPlacement placement;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setPlacementId(String placementId) {
        placement = new ATPlacement(placementId);
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        placement.load(() -> {
            setText("广告");
            listener.onBannerLoaded();
            // onBannerShow follows the load straight away, and no tap ever reaches
            // onBannerClicked, unlike TopOn, which reports clicks.
            placement.show(i -> listener.onBannerShow(i));
        }, e -> listener.onBannerFailed(e));
    }
}
