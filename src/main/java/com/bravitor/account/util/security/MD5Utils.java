/*
 * Hashes a string with a named MessageDigest algorithm and renders the digest as lowercase hex;
 * md5 passes the default "MD5".
 */
package com.bravitor.account.util.security;

import java.security.MessageDigest;

public class MD5Utils {
	/** 默认加密模式 */
	private static final String encryModel = "MD5";

	public static String encrypt(String encryModel, String str) {
		try {
			MessageDigest messagedigest = MessageDigest.getInstance(encryModel);
			messagedigest.update(str.getBytes());
			StringBuffer rs = new StringBuffer();
			byte[] b = messagedigest.digest();
			for (int i = 0; i < b.length; i++) {
				int unsignedByte = b[i] & 0xff;
				// Pads bytes below 16 with a zero so each byte gives two hex digits, e.g. 0x0a
				// becomes "0a".
				if (unsignedByte < 16) {
					rs.append('0');
				}
				rs.append(Integer.toHexString(unsignedByte));
			}
			return rs.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取MD5密文字符串
	 * 
	 * @param str
	 *            明文字符串
	 */
	public static String md5(String str) {
		return encrypt(encryModel, str);
	}

}
