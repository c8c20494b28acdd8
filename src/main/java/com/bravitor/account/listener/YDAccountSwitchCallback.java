/*
 * Hands a YDAccountModel back to the caller through callback.
 */
package com.bravitor.account.listener;

public interface YDAccountSwitchCallback {
    void callback(YDAccountModel model);
}
