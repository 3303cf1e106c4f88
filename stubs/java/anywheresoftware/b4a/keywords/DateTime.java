// Stand-in for the B4A runtime's DateTime keyword: the clock and time formatting.
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;

public class DateTime {
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	public static final long TicksPerDay = 86400000L;

	public static long getNow() {
		return System.currentTimeMillis();
	}

	public static void SetTimeZone(double offsetHours) {
		timeFormat.setTimeZone(new java.util.SimpleTimeZone((int) (offsetHours * 3600000), ""));
	}

	public static String Time(long ticks) {
		return timeFormat.format(new java.util.Date(ticks));
	}
}
