/*
 * Stand-in for the payment SDK's client. No payment service is contacted: createToken answers
 * unpaid (onError) unless a test's own call to approvePayments has set it to approve.
 */
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {
	static boolean approve;
	static int tokens;

	public Stripe(Context context, String publishableKey) {
	}

	/**
	 * For tests only.
	 */
	public static void approvePayments(boolean approve) {
		Stripe.approve = approve;
	}

	public void createToken(Card card, TokenCallback callback) {
		if (approve) {
			callback.onSuccess(new Token("tok_stand_in_" + (++tokens)));
		} else {
			callback.onError(new Exception("The payment service is not available: the card was not charged."));
		}
	}
}
