/*
 * Signs strings with HMAC-SHA1 and encodes the digest either as Base64 or as lowercase hex. The
 * getSign overloads append "&" to the key, while getSign16 uses the key as is. The four-argument
 * getSign joins its parts with "&" before signing.
 */
package com.bravitor.account.net;

import com.bravitor.account.util.YDLogger;
import com.bravitor.account.util.security.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {
	private static final String HMAC_SHA1 = "HmacSHA1";
	private static final String UTF8 = "UTF-8";

	/**
	 * HmacSHA1 of the message, keyed with the key followed by "&".
	 */
	private static byte[] getHmacSHA1(String message, String key) {
		// Because the key bytes are key plus "&", getSign("m","k") and getSign16("m","k&") compute
		// the same digest in different encodings. Returns null if any step throws.
		try {
			byte[] dataEncode = message.getBytes(UTF8);
			byte[] keySecret = (key + "&").getBytes(UTF8);
			SecretKeySpec signingKey = new SecretKeySpec(keySecret, HMAC_SHA1);
			Mac mac = Mac.getInstance(HMAC_SHA1);
			mac.init(signingKey);
			return mac.doFinal(dataEncode);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private static String getSign(byte[] bytes) {
		// Every signature produced is also logged through YDLogger.self.
		String sign = new String(Base64.encode(bytes));
		YDLogger.self("sign:" + sign);
		return sign;
	}

	public static String getSign(String message, String key) {
		return getSign(getHmacSHA1(message, key));
	}

	/**
	 * With didTime 100, ext x and didUid 7, the signed message is "100&x&7".
	 */
	public static String getSign(String didTime, String ext, String didUid,
			final String key) {
		StringBuilder builder = new StringBuilder();
		builder.append(didTime).append("&");
		builder.append(ext).append("&");
		builder.append(didUid);
		return getSign(builder.toString(), key);
	}
	public static String getSign16(String message, String key) {
		String sign="";
		try {
			byte[] dataEncode = message.getBytes(UTF8);
			byte[] keySecret = (key).getBytes(UTF8);
			SecretKeySpec signingKey = new SecretKeySpec(keySecret, HMAC_SHA1);
			Mac mac = Mac.getInstance(HMAC_SHA1);
			mac.init(signingKey);
			// HMAC-SHA1 yields 20 bytes, so a successful result is 40 hex characters; any
			// exception leaves the empty string.
			sign= bytesToHexString(mac.doFinal(dataEncode)).toLowerCase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sign;
	}
	/**
	 * Masking each byte with 0xFF gives 0 to 255 before formatting: byte -1 becomes "ff", and byte
	 * 10 becomes "a", which is padded to "0a". Null or empty input returns null.
	 */
	public static String bytesToHexString(byte[] src) {   
	    StringBuilder stringBuilder = new StringBuilder("");   
	    if (src == null || src.length <= 0) {   
	        return null;   
	    }   
	    for (int i = 0; i < src.length; i++) {   
	        int v = src[i] & 0xFF;   
	        String hv = Integer.toHexString(v);   
	        if (hv.length() < 2) {   
	            stringBuilder.append(0);   
	        }   
	        stringBuilder.append(hv);   
	    }   
	    return stringBuilder.toString();   
	} 
}
