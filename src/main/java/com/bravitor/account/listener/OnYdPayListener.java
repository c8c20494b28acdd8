/*
 * Receives a payment's result code with its order info.
 */
package com.bravitor.account.listener;

public interface OnYdPayListener {
    void onPayResult(int payCode, String orderInfo);
}
