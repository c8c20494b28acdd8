/*
 * Both public methods go through send. send posts onStart through the handler before starting the
 * thread, so on that looper onStart runs before the result. The thread then posts one of
 * onSuccess(body), onFailure(status) or onFailure(-1) the same way.
 */
package com.bravitor.account.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request on a worker thread: onStart first, then onSuccess(body) for HTTP 200, else
 * onFailure(status), or onFailure(-1) when the request fails.
 */
public class HttpResponse {

	/** Posts params as a form body. */
	public static void sendHttpRequest(String url, String params, HttpResponseHandler handler) {
		send(url, params, handler);
	}

	/** GETs url?params. */
	public static void sendHttpGetRequest(String url, String params, HttpResponseHandler handler) {
		send(url + "?" + params, null, handler);
	}

	private static void send(final String requestUrl, final String body, final HttpResponseHandler handler) {
		handler.sendStart();
		// A plain new Thread gets the default "Thread-N" name, which is what Start.workerRunning
		// waits on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(8000);
					conn.setUseCaches(false);
					// A null body leaves the connection on its default method, GET; only
					// sendHttpRequest passes a body.
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					if (code != 200) {
						handler.sendFailure(code);
						return;
					}
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line;
					// readLine drops line breaks, so a body of several lines reaches onSuccess
					// joined with no separators.
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					br.close();
					handler.sendSuccess(sb.toString());
				} catch (Exception e) {
					Log.e("hz", "HttpResponse " + requestUrl + " failed: " + e);
					handler.sendFailure(-1);
				}
			}
		}).start();
	}
}
