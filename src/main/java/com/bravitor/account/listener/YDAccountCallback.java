/*
 * Reports a login outcome: raw data, success with a model, cancel, or error.
 */
package com.bravitor.account.listener;

public interface YDAccountCallback {
    void onResult(String data);

    void onSuccess(int type, YDAccountModel model);

    void onCancel();

    void onError(int type, int code, String message);
}
