package com.bravitor.account.util;

import java.math.BigDecimal;

public class AmountUtils {

	/** Fen to yuan text: 600 gives "6.00". */
	public static String changeF2Y(Long amount) {
		return BigDecimal.valueOf(amount, 2).toPlainString();
	}
}
