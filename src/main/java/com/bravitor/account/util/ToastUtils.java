/*
 * Shows the message as a long toast in the given context.
 */
package com.bravitor.account.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
