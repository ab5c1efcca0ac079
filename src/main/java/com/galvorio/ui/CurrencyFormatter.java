/*
 * Reduces user-entered amount text to its digits, then returns either a plain digit string or a
 * pound string with comma grouping and two penny digits.
 */
package com.galvorio.ui;

import java.util.ArrayList;

public class CurrencyFormatter {

	public static String normaliseAmount(String unformatted) {
		String digitsOnly = StringUtils.extractDigits(unformatted);
		// Text with no digits becomes "0", so "abc" gives "0".
		return "".equals(digitsOnly) ? "0": digitsOnly;
	}

	/**
	 * Formats an amount given in pence as pounds, e.g. "£1,234.56".
	 */
	public static String formatPounds(String unformatted) {
		String digitsOnly = StringUtils.extractDigits(unformatted);
		ArrayList<String> amount;
		amount = ValueUtils.splitChars(digitsOnly);
		String truncated = "";
		boolean started = false;
		// Leading zeros are dropped, so "00125" becomes "125".
		for (int i = 0; i < amount.size(); i++) {
			String next = amount.get(i);
			if (started) {
				truncated += next;
			} else {
				if ("0".equals(next)) {
				} else {
					truncated += next;
					started = true;
				}
			}
		}
		amount = ValueUtils.splitChars(truncated);
		String pounds = "";
		String pennies = "";
		int size = amount.size();
		// Short amounts are padded to three digits, the first pad going to pounds and the rest to
		// pennies. For example, "5" gives pounds "0" and pennies "05", which is £0.05, and empty
		// input gives £0.00.
		for (int i = 0; i < 3 - size; i++) {
			if (i == 0) {
				pounds += "0";
			} else {
				pennies += "0";
			}
		}
		for (int i = 0; i < size; i++) {
			String number = amount.get(i);
			// The last two digits are always pennies.
			if (i < size - 2) {
				pounds += number;
			} else {
				pennies += number;
			}
		}
		ArrayList<String> group = ValueUtils.splitChars(pounds);
		size = group.size();
		String grouped = "";
		// grouped units
		for (int i = 0; i < size; i++) {
			grouped += group.get(i);
			int dist = size - i - 1;
			if (dist != 0) {
				if (dist % 3 == 0) {
					grouped += ",";
				}
			}
		}
		return "" + "£" + grouped + "." + pennies;
	}
}
