/*
 * Computes an HMAC-SHA1 signature of a string, keyed by a secret with "&" appended. getHmacSHA1
 * returns the raw bytes, and getSign passes them through Base64.encode to produce text.
 */
package com.bravitor.account.util.security;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GlobalSecurityUtils {
			
	private static final String HMAC_SHA1 = "HmacSHA1";
	private static final String UTF8 = "UTF8";
	
	public static byte[] getHmacSHA1(String stringToSign, String accessKeySecret) {
		try {
			byte[] signData = stringToSign.getBytes(UTF8);
			// The key is the secret followed by "&", so secret "abc" signs with key bytes "abc&".
			byte[] signKey = (accessKeySecret + "&").getBytes(UTF8);
			SecretKeySpec signKeySpec = new SecretKeySpec(signKey, HMAC_SHA1);
			Mac mac = Mac.getInstance(HMAC_SHA1);
			mac.init(signKeySpec);
			byte[] rawHmac = mac.doFinal(signData);
			return rawHmac;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getSign(String stringToSign, String accessKeySecret){
		byte[] hamc = getHmacSHA1(stringToSign, accessKeySecret);
		return new String(Base64.encode(hamc));
	}
	
}
