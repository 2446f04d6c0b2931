/*
 * Static, stateless numeric helpers for rounding doubles to whole numbers or to a set number of
 * decimal places, narrowing long and double to int, drawing random ints and finding the highest
 * power of two not above a value.
 */
package com.talvaria.android.wunelliutilities;

import java.util.Random;

public class MathUtils {

	public static String RoundDouble(double dbl) {
		return Long.toString(Math.round(dbl));
	}

	public static double RoundDouble(double dbl, int dp) {
		// With dp 2 the factor is 100, so 3.14159 rounds to 314 and divides back to 3.14.
		long factor = Math.round(Math.pow(10, dp));
		dbl = Math.round(dbl * factor);
		return dbl / factor;
	}
	public static String RoundDoubleThreshold(double dbl, double threshold, int dp) {
		if (dbl >= threshold) {
			return Long.toString(Math.round(dbl));
		} else {
			return Double.toString(RoundDouble(dbl, dp));
		}
	}

	public static int DoubleToInt(double d) {
		return (int)Math.round(d);
	}

	public static int LongToInt(long value) {
		int i = (int)value;
		if ((long)i != value)
			throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
		return i;
	}
	public static int GetRandomInteger(int min, int max) {
		Random rand = new Random();
		return rand.nextInt((max - min) + 1) + min;
	}
	public static int GetRandomInteger() {
		Random rand = new Random();
		int randq = rand.nextInt(8999) + 1000  +  (int) System.currentTimeMillis();
		// The sum may wrap to a negative int, but the double modulo keeps it in 0..8999, so the
		// result lies in 1000..9999.
		return ((randq % 9000) + 9000) % 9000 + 1000;
	}
	public static int getHighestPowerOfTwo(double number) {
		int i = Integer.highestOneBit((int) Math.floor(number));
		if (i == 0) {
			i = 1;
		}
		return i;
	}
}
