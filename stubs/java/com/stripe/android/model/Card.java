/*
 * Stand-in for the payment SDK's card: validateCard checks the number (digits, length, Luhn), the
 * expiry (month 1-12, not past) and the 3-4 digit CVC.
 */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
	String number, cvc;
	int expMonth, expYear;

	public Card(String number, int expMonth, int expYear, String cvc) {
		this.number = number == null ? "" : number.replaceAll("[\\s-]", "");
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.cvc = cvc == null ? "" : cvc;
	}

	/**
	 * Lengths ignore the card brand: 12-19 digit numbers and 3-4 digit CVCs pass, unlike Stripe's
	 * brand-based checks.
	 */
	public boolean validateCard() {
		return validateNumber() && validateExpiry() && cvc.matches("[0-9]{3,4}");
	}

	boolean validateNumber() {
		if (!number.matches("[0-9]{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	boolean validateExpiry() {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
		return expMonth >= 1 && expMonth <= 12 && (expYear > year || (expYear == year && expMonth >= month));
	}
}
