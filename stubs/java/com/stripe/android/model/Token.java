/*
 * Stand-in for the payment SDK's card token.
 */
package com.stripe.android.model;

public class Token {
	String id;

	public Token(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
