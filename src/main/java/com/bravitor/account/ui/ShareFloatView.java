/*
 * Places one share button over an activity's content. A tap opens the system chooser with a text
 * share made of a resource string followed by an invitation link read from preferences. A static
 * instance is kept for each activity: getInstance makes a new one whenever the activity differs,
 * and destroy removes the view and clears the instance only if it is still the current one.
 */
package com.bravitor.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share button shown over the game while the invitation is on; a tap shares the invitation link
 * (preference download_url, else the invitationUrl of the invitation info in backgroud_url).
 */
public class ShareFloatView {

    /**
     * Replaced rather than reused when getInstance gets another activity; the old instance's view
     * stays in its own activity until destroy is called on that instance.
     */
    private static ShareFloatView mInstance;
    private final Activity mActivity;
    private final View shareView;

    private ShareFloatView(Context context, final Activity activity) {
        mActivity = activity;
        // Inflated with no parent, so its layout parameters come from addContentView below.
        shareView = LayoutInflater.from(context).inflate(ResUtils.getLayout("yd_share_float_view"), null);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read at tap time, so preference changes made after creation apply.
                // If download_url is empty, invitationUrl from backgroud_url is used; a missing
                // key gives "", and unreadable JSON leaves the link empty.
                String url = PreferenceUtils.getPrefString("download_url", "");
                if (TextUtils.isEmpty(url)) {
                    try {
                        url = new JSONObject(PreferenceUtils.getPrefString("backgroud_url", "{}")).optString("invitationUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, activity.getString(ResUtils.getString("yd_ui_share_text")) + url);
                activity.startActivity(Intent.createChooser(send, activity.getString(ResUtils.getString("yd_ui_share_title"))));
            }
        });
        // The button is pinned to the end edge, centred vertically, at its own size. It is added
        // during construction, so getInstance alone is enough to show it.
        activity.addContentView(shareView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public static ShareFloatView getInstance(Context context, Activity activity) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new ShareFloatView(context, activity);
        }
        return mInstance;
    }

    /**
     * Removes the view only if it is attached, and clears mInstance only when it is this object,
     * so destroying an older instance leaves a newer one in place.
     */
    public void destroy() {
        if (shareView.getParent() != null) {
            ((ViewGroup) shareView.getParent()).removeView(shareView);
        }
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
