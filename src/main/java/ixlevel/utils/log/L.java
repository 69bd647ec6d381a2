/*
 * Thin wrapper over android.util.Log whose tags come from a class's canonical name or a fixed
 * default tag. Overloads that take a PrintWriter also write a "name:message" line, ended by the
 * platform line separator, to that writer and flush it, so a dump or file sink gets the same text;
 * a null writer is skipped.
 */
package ixlevel.utils.log;

import android.util.Log;

import java.io.PrintWriter;

public class L {
	private static final String DEFAULT_TAG = "utils";
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static void d(Class<?> clazz, String log) {
		Log.d(clazz.getCanonicalName(), log);
	}

	public static void d(Object obj, String log) {
	}

	public static void d(Object obj, String log, PrintWriter pw) {
		Log.d(obj.getClass().getCanonicalName(), log);

		if (null != pw) {
			pw.append(obj.getClass().getSimpleName()).append(":").append(log).append(LINE_SEPARATOR).flush();
		}
	}

	public static void d(String log) {
	}

	/**
	 * Writes only to the writer, not to logcat, and uses the default tag as the line's prefix.
	 */
	public static void d(String log, PrintWriter pw) {
		if (null != pw) {
			pw.append(DEFAULT_TAG).append(":").append(log).append(LINE_SEPARATOR).flush();
		}
	}

	public static void e(Class<?> clazz, String log) {
        Log.e(clazz.getCanonicalName(), log);
	}

	public static void e(Object obj, String log) {
		Log.e(obj.getClass().getCanonicalName(), log);
	}

	public static void e(Object obj, String log, PrintWriter pw) {
		Log.e(obj.getClass().getCanonicalName(), log);

		if (null != pw) {
			pw.append(obj.getClass().getSimpleName()).append(":").append(log).append(LINE_SEPARATOR).flush();
		}
	}

	public static void e(String log) {
		Log.e(DEFAULT_TAG, log);
	}

	public static void i(Class<?> clazz, String log) {
		Log.i(clazz.getCanonicalName(), log);
	}

	public static void i(Object obj, String log) {
		Log.i(obj.getClass().getCanonicalName(), log);
	}

	public static void i(String log) {
		Log.i(DEFAULT_TAG, log);
	}
}
