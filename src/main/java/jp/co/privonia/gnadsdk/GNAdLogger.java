/*
 * Filters log lines by a minimum priority and writes them through android.util.Log under the fixed
 * tag GNAdSDK, with the caller's tag in brackets.
 */
package jp.co.privonia.gnadsdk;

public class GNAdLogger {
	private static final String TAG = "GNAdSDK";
	/**
	 * Higher than any Log priority, so a logger at this level prints nothing.
	 */
	public static final int NONE = Integer.MAX_VALUE;
	public static final int INFO = android.util.Log.INFO;
	public static final int WARN = android.util.Log.WARN;

	private final String tag;
	private int level = GNAdLogger.INFO;

	public GNAdLogger(String tag, int level) {
		this.tag = tag;
		this.level = level;
	}

	public GNAdLogger(GNAdLogger parent) {
		this(parent.tag, parent.level);
	}

	public int getPriority() {
		return level;
	}

	public int setPriority(int priority) {
		level = priority;
		return priority;
	}

	public int i(String tag, String msg) {
		return println(android.util.Log.INFO, tag, msg);
	}

	public int w(String tag, String msg) {
		return println(android.util.Log.WARN, tag, msg);
	}

	public int w(String tag, String msg, Throwable tr) {
		return println(android.util.Log.WARN, this.tag, msg + android.util.Log.getStackTraceString(tr));
	}

	private int println(int priority, String tag, String msg) {
		// Returns -1 when a line is filtered out; at level INFO both i and w print, while at WARN
		// only w prints.
		return (priority >= level) ? android.util.Log.println(priority, TAG, "[" + tag + "] " + msg) : -1;
	}
}
