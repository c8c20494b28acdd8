package com.bravitor.account.util;

public class RegularUtils {

	/** An 11-digit mainland mobile number. */
	public static boolean isMobile(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}
}
