/*
 * Shows a payment or agreement page full screen in a WebView and reports to the starting activity
 * how the payment ended. onCreate picks the address from the intent's action and url extras, keeps
 * payWay only for pay, and finishes at once when no address results. The WebViewClient then
 * watches each navigation. It hands payment-app and intent links to other apps, ends with
 * RESULT_PAY_FINISH or RESULT_PAY_CANCEL when a finish or result address for the current payWay
 * appears, drops other non-http links and reloads http ones with a Referer header.
 */
package com.bravitor.account.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.account.util.DisplayUtil;
import com.bravitor.account.util.ResUtils;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * 联运的支付网页试图
 */

public class YdWebPayActivity extends Activity {

    private WebView webView = null;
    private ImageView ydpay_activity_qrcode = null;
    private TextView ydpay_activity_qrcode_text = null;
    private Button closeButton = null;
    /**
     * Static, so these values outlive the activity and are shared by all its instances; payWay is
     * reset on each onCreate, while mUrl keeps its last value until reassigned.
     */
    private static String mUrl, payWay, action;
    public static final int RESULT_PAY_CANCEL = 1;
    public static final int RESULT_PAY_FINISH = 2;
    public static final int RESULT_PAY_FAIL = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏通知栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtils.getLayout("ydpay_activity_webpay"));
        action = getIntent().getStringExtra("action");
        payWay = null;
        if ("agreement".equalsIgnoreCase(action)) {
            mUrl = "https://user.sample-game.example/help/payment-agreement.html";
        } else if("pay".equalsIgnoreCase(action)){
            payWay = getIntent().getStringExtra("payWay");
        }
        // The agreement keeps its fixed address unless a url is given.
        if (!"agreement".equalsIgnoreCase(action) || getIntent().hasExtra("url")) {
            // For any other action getStringExtra returns null when no url extra is given, so the
            // check below finishes the activity; for example action "pay" without url closes at
            // once.
            mUrl = getIntent().getStringExtra("url");
        }
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }
        webView = (WebView) findViewById(ResUtils.getId("ydpay_activity_contenter"));
        closeButton = (Button) findViewById(ResUtils.getId("ydpay_activity_close_btn"));
        ydpay_activity_qrcode = (ImageView) findViewById(ResUtils.getId("ydpay_activity_qrcode"));
        ydpay_activity_qrcode_text = (TextView) findViewById(ResUtils.getId("ydpay_activity_qrcode_text"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closing sets no result, so the caller gets Activity.RESULT_CANCELED rather than
                // RESULT_PAY_CANCEL unless a result was already set.
                finish();
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true); //设置WebView属性，能够执行Javascript脚本
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // A load error on an address containing ydpay.finish still counts as a finished
                // payment; other errors take the default handling.
                if (failingUrl.contains("ydpay.finish")) {
                    setResult(RESULT_PAY_FINISH);
                    finish();
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final Activity activity = YdWebPayActivity.this;
                // For alipays links the QR image and its caption are shown first, then the same
                // link is also tried as an app launch below.
                if (url.startsWith("alipays:")) {
                    ydpay_activity_qrcode_text
                            .setText(activity
                                    .getResources()
                                    .getString(
                                            ResUtils.getString("ydpay_sdk_checkout_activity_zhifubao_qr")));
                    ydpay_activity_qrcode_text.setVisibility(View.VISIBLE);
                    ydpay_activity_qrcode.setVisibility(View.VISIBLE);
                    DisplayUtil.showThreadImage(activity, url, ydpay_activity_qrcode, 0);
                }

                if (url.startsWith("alipays:") || url.startsWith("ydpay_alipay")
                        || url.startsWith("weixin://wap/pay")) {
                    try {
                        // Returns true only after startActivity succeeds; if no app takes the
                        // link, the exception is swallowed and the checks below run on the same
                        // url.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (Exception e) {
                        // 防止crash
                    }
                }

                if (url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Requiring BROWSABLE and clearing component and selector limits the
                        // parsed intent to activities that accept browser links, not the exact
                        // target the link names; there is no return here, so the url falls through
                        // to the non-http check.
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        activity.startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // For payWay W a close flag ends the page only with resultCode 200 (finish) or 203
                // (cancel); other codes go on to the checks below.
                if (url != null && payWay != null && payWay.equalsIgnoreCase("W") && url.contains("shuyufuCloseFlag=1")) {
                    if (url.contains("resultCode=200")) {
                        setResult(RESULT_PAY_FINISH);
                        finish();
                        return true;
                    }

                    if (url.contains("resultCode=203")) {
                        setResult(RESULT_PAY_CANCEL);
                        finish();
                        return true;
                    }

                }

                // Z and B need the exact https ydpay.finish.com prefix, while every other payWay,
                // including null, accepts any url containing ydpay.finish.
                if ("Z".equalsIgnoreCase(payWay) || "B".equalsIgnoreCase(payWay)) {
                    if (url.startsWith("https://ydpay.finish.com")) {
                        // 关闭wap显示Activity并交易成功
                        setResult(RESULT_PAY_FINISH);
                        finish();
                        return true;
                    }
                } else {
                    if (url.contains("ydpay.finish")) { // 收银台页面处理方式
                        // 关闭wap显示Activity并交易成功
                        setResult(RESULT_PAY_FINISH);
                        finish();
                        return true;
                    }
                }
                // Any scheme other than http or https, such as an ydpay_alipay link no app
                // accepted, is consumed without loading; https urls already pass the first test.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }

                Map<String, String> extraHeaders = new HashMap<String, String>();
                // Loading the url here instead of returning false sends the current page address
                // along as the Referer header.
                extraHeaders.put("Referer", view.getUrl());
                view.loadUrl(url, extraHeaders);
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.setVerticalScrollBarEnabled(true);
        webView.loadUrl(mUrl);

    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, since a result set after finishing
        // would not reach the caller.
        setResult(RESULT_PAY_CANCEL);
        super.onBackPressed();
    }


}
