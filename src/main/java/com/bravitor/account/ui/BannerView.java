/*
 * Keeps one banner in a static field. getInstance reuses it for the same activity and otherwise
 * builds a new one, which inflates the layout, adds it across the bottom of the activity's content
 * and reports 4001 at once. destroy detaches the view and clears the static only while it still
 * points to this instance.
 */
package com.bravitor.account.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravitor.account.AdInterface;
import com.bravitor.account.util.ResUtils;

/**
 * Fallback banner for a build without AdMethod: a plain strip at the bottom of the game. Showing it
 * reports 4001 like AdMethod's banner; AdInterface.destroyBanner reports the close.
 */
public class BannerView {

    private static BannerView mInstance;
    private final Activity mActivity;
    private final View bannerView;

    private BannerView(Activity activity, AdInterface.OnAdResultListener listener) {
        mActivity = activity;
        // Inflated without a parent, so its layout params come from the addContentView call below.
        bannerView = LayoutInflater.from(activity).inflate(ResUtils.getLayout("yd_banner_view"), null);
        activity.addContentView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Reported from the constructor, so it fires only when getInstance builds a new banner,
        // not when it returns the kept one.
        listener.onResult(4001, "4001 BannerShow");
    }

    public static BannerView getInstance(Activity activity, AdInterface.OnAdResultListener listener) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new BannerView(activity, listener);
        }
        return mInstance;
    }

    public void destroy() {
        if (bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
