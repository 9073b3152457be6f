package com.fentelor.util;

/**
 * Trace output on standard error. The level comes from the system property
 * com.fentelor.debug (0, the default, is off); a message is written when its
 * level is at most that.
 */
public class Debug {
	public static final int MEDIUM = 1;

	public static final int HIGH = 2;

	public static final int ALL = 3;

	public static int getLevel() {
		return Integer.getInteger("com.fentelor.debug", 0).intValue();
	}

	public static void out(String message, int level) {
		if (level <= getLevel()) {
			System.err.println(message);
		}
	}
}
