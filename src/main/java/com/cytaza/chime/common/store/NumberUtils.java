/*
 * Tests for a power of two: 8 & 7 is 0, so true; 6 & 5 is 4, so false; 0 is excluded outright.
 */
package com.cytaza.chime.common.store;

public class NumberUtils {

	public static boolean isPowerOfTwo(int value) {
		return value != 0 && (value & (value - 1)) == 0;
	}
}
