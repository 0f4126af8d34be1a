/*
 * Static GL setup and teardown hooks whose bodies perform no work.
 */
package com.raldetra.view;

public class GlUtils {

	public static void initGl() { }
	public static void releaseGl() { }
}
