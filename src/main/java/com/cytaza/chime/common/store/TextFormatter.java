/*
 * Formatting helpers for display text: ordinals built from string resources, email domains,
 * joining lines under an optional header, locale-aware numbers and phone numbers.
 */
package com.cytaza.chime.common.store;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;

import com.google.common.base.Strings;
import com.cytaza.chime.common.R;

import java.text.NumberFormat;
import java.util.Locale;

public class TextFormatter {

	public static String getOrdinal (Context context, int number) {
		int mod100 = number % 100;
		int mod10 = number % 10;
		String ordinalText;
		// Catches 11–13 in any hundred: for 112, mod100 is 12 and mod10 is 2, a difference of 10,
		// so the default suffix is used. For 22 the difference is 20, so the "two" suffix is used.
		if (mod100 - mod10 == 10) {
			ordinalText = context.getString(R.string.ordinal_suffix_default, number);
		} else {
			switch (mod10) {
				case 1:
					ordinalText = context.getString(R.string.ordinal_suffix_one, number);
					break;
				case 2:
					ordinalText = context.getString(R.string.ordinal_suffix_two, number);
					break;
				case 3:
					ordinalText = context.getString(R.string.ordinal_suffix_three, number);
					break;
				default:
					ordinalText = context.getString(R.string.ordinal_suffix_default, number);
			}
		}
		return ordinalText;
	}

	public static String getEmailDomain(String email) {
		// A limit of 2 keeps everything after the first "@", so "a@b@c" gives "b@c". With no "@"
		// the result is null. A null email throws NullPointerException.
		String[] segments = email.split("@", 2);
		return segments.length == 2 ? segments[1] : null;
	}

	/**
	 * Skips null or empty parts. A header adds a dash rule below it, and the final newline is
	 * removed. For example, ("A", null, "H") gives "H", the rule and "A" on three lines; with all
	 * three empty, the result is "".
	 */
	public static String joinNonEmpty(String firstLine, String secondLine, String firstLineHeader){
		StringBuilder sb = new StringBuilder();
		if(!Strings.isNullOrEmpty(firstLineHeader)){
			sb.append(firstLineHeader).append('\n');
			sb.append("——————").append('\n');
		}
		if (!(Strings.isNullOrEmpty(firstLine)))
			sb.append(firstLine).append('\n');
		if (!(Strings.isNullOrEmpty(secondLine)))
			sb.append(secondLine).append('\n');
		if(sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	public static String formatNumber(Context context, int number) {
		// Uses the resources' configured locale rather than the JVM default, so 1234567 becomes
		// "1,234,567" in a US locale and "1.234.567" in a German one.
		NumberFormat nf = NumberFormat.getNumberInstance(context.getResources().getConfiguration().locale);
		return nf.format(number);
	}

	public static String formatPhoneNumber(String rawNumber) {
		// From API 21 the country-aware overload is used, taking the country from the default
		// locale; older versions use the single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return PhoneNumberUtils.formatNumber(rawNumber, Locale.getDefault().getCountry());
		} else {
			return PhoneNumberUtils.formatNumber(rawNumber);
		}
	}
}
