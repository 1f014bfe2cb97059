package com.ixvivik.helper;

public class MyTimeUtils {
	/**
	 * A duration in words, largest unit first, e.g. 90061000 ms gives
	 * "1 day, 1 hour, 1 minute, 1 second"; under a second gives "0 second".
	 */
	public static String millisToLongDHMS(long duration) {
		long[] units = { 86400000L, 3600000L, 60000L, 1000L };
		String[] names = { "day", "hour", "minute", "second" };
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < units.length; i++) {
			long count = duration / units[i];
			duration -= count * units[i];
			if (count > 0) {
				text.append(text.length() > 0 ? ", " : "").append(count).append(" ").append(names[i]).append(count > 1 ? "s" : "");
			}
		}
		return text.length() > 0 ? text.toString() : "0 second";
	}
}
