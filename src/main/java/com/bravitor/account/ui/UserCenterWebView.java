/*
 * Shows a web page in a panel added to the game activity, and removes it again. The view is built
 * on the first show and reused by later calls, which only load the new URL. removePoppedView
 * detaches and destroys the view, so the next show builds it afresh. One instance is kept for each
 * activity, and the constructor sets WebViewJsFunction.mContext to that activity's application
 * context.
 */
package com.bravitor.account.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bravitor.account.jsbridge.ServerCallback;
import com.bravitor.account.util.ResUtils;
import com.bravitor.account.util.ScreenUtils;

/**
 * The user center: a web page shown over the game activity with a close control. The page talks
 * back through WebViewJsFunction ("ydsdk").
 */
public class UserCenterWebView {

    private static UserCenterWebView mInstance;
    private final Activity mActivity;
    private final Handler mainHandler;
    /**
     * Read only when the panel is built, so a change made after show takes effect only after
     * removePoppedView.
     */
    private int mOrientation = 1;
    private View poppedView;
    private WebView webView;

    private UserCenterWebView(Activity activity, Handler handler) {
        mActivity = activity;
        mainHandler = handler;
        WebViewJsFunction.mContext = activity.getApplicationContext();
    }

    public static UserCenterWebView getInstance(Activity activity, Handler handler) {
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new UserCenterWebView(activity, handler);
        }
        return mInstance;
    }

    /** 0 landscape: a centred column; 1 portrait: the lower part of the screen. */
    public void setmOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void show(String url) {
        if (poppedView == null) {
            poppedView = LayoutInflater.from(mActivity).inflate(ResUtils.getLayout("yd_user_center_view"), null);
            webView = (WebView) poppedView.findViewById(ResUtils.getId("yd_ui_user_center_web"));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            // The bridge and its ServerCallback are bound to this WebView. Page calls reach the
            // handler given when this instance was made; a later getInstance call for the same
            // activity keeps that handler.
            webView.addJavascriptInterface(new WebViewJsFunction(mainHandler, new ServerCallback(webView)), "ydsdk");
            poppedView.findViewById(ResUtils.getId("yd_ui_user_center_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePoppedView();
                }
            });
            // A value of 0 gives a centred panel 3/5 of the screen width and full height, so 1920
            // px wide gives 1152. Any other value gives full width and 3/4 of the screen height at
            // the bottom, so 1920 px tall gives 1440.
            FrameLayout.LayoutParams lp = mOrientation == 0
                    ? new FrameLayout.LayoutParams(ScreenUtils.screenWidth * 3 / 5, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.screenHeight * 3 / 4, Gravity.BOTTOM);
            mActivity.addContentView(poppedView, lp);
        }
        webView.loadUrl(url);
    }

    public void removePoppedView() {
        if (poppedView == null) {
            return;
        }
        ((ViewGroup) poppedView.getParent()).removeView(poppedView);
        webView.destroy();
        poppedView = null;
        webView = null;
    }
}
