package com.bravitor.account.jsbridge;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Answers a page's JavaScript call: invoke runs function("arg") in the page's WebView. It is called
 * from mainHandler, so it runs on the UI thread.
 */
public class ServerCallback {

    private final WebView webView;

    public ServerCallback(WebView webView) {
        this.webView = webView;
    }

    public void invoke(String function, MarshallableString arg) {
        webView.evaluateJavascript(function + "(" + JSONObject.quote(arg.toString()) + ")", null);
    }
}
