package com.bravitor.account.util.security;

public class Base64 {

	/** Standard alphabet with padding, no line breaks. */
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
