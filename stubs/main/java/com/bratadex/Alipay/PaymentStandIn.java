/*
 * Stand-in for the payment service that the registration window starts (billing, not rebuilt).
 * A payment never completes: pay answers "unpaid". Only a test's own call may set paidByTest,
 * which makes it answer "paid"; nothing in the program sets it.
 */
package com.bratadex.Alipay;

import android.content.Context;

public class PaymentStandIn {
	/** Set only by a test's own call. */
	public static boolean paidByTest = false;

	/** Pays appId to recipient (request requestCode) and answers "paid" or "unpaid". */
	public static String pay(Context context, int requestCode, String recipient, String appId) {
		return paidByTest ? "paid" : "unpaid";
	}
}
