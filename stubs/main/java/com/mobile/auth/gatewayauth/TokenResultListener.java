// Stand-in for the carrier one-key sign-in SDK's TokenResultListener (com.mobile.auth.gatewayauth): answers as JSON text with a "code".
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
