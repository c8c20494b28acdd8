package com.bravitor.account.util;

import java.util.Map;

/** A pay result as YdCheckoutActivity builds it: resultStatus ("9000" paid) and result. */
public class PayResult {
	private final String resultStatus;
	private final String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
