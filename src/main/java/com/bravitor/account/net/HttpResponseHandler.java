/*
 * Moves HttpResponse's worker-thread results onto one chosen looper. Each package-private send
 * method wraps its abstract callback in a Runnable posted to a Handler built on that looper.
 */
package com.bravitor.account.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the results of HttpResponse; every callback runs on the looper given here.
 */
public abstract class HttpResponseHandler {
	private final Handler handler;

	/**
	 * Pass the main looper when the callbacks touch views.
	 */
	public HttpResponseHandler(Looper looper) {
		handler = new Handler(looper);
	}

	public abstract void onStart();

	public abstract void onSuccess(String response);

	public abstract void onFailure(int code);

	void sendStart() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onStart();
			}
		});
	}

	void sendSuccess(final String response) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onSuccess(response);
			}
		});
	}

	void sendFailure(final int code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onFailure(code);
			}
		});
	}
}
