/*
 * Stand-in for the payment SDK's token callback (the payment service is not contacted from here).
 */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
	void onSuccess(Token token);

	void onError(Exception error);
}
