/*
 * Results the SDK reports to the game; login, pay and real-name data come as strings.
 */
package com.bravitor.account;

public interface YDCallBack {
    void onInitResult(String message);

    void onLoginResult(String message);

    void onSwitchAccount();

    void onLogout();

    void onPayResult(String message);

    void onAuthenticationInfo(String message);
}
