/*
 * Callback interface delivering an integer request code and a message.
 */
package com.bravitor.account;

public interface OnResultListener {
	public void onResult(int requestCode, String message);
}
