/*
 * Runtime checks that throw at once when a caller breaks a precondition: thread affinity via the
 * calling thread's Looper, boolean conditions, non-null values, the kind of Context, and
 * unreachable branches. Every failure except the null check raises AssertionError; checkNotNull
 * throws NullPointerException.
 */
package ixlevel.utils.assertion;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;

public class Assertion {

	public static void assertMainThread() {
		// A thread with no Looper has myLooper() null, so it fails this check and passes
		// assertNonMainThread.
		assertTrue(Looper.myLooper() == Looper.getMainLooper(), "must be called from main thread");
	}

	public static void assertNonMainThread() {
		assertTrue(Looper.myLooper() != Looper.getMainLooper(), "must NOT be called from main thread");
	}

	public static void assertTrue(boolean condition) {
		if (!condition) {
			throw new AssertionError("condition must be true");
		}
	}

	public static void assertTrue(boolean condition, @NonNull String msg) {
		if (!condition) {
			// The message follows after a space, so msg "x" gives "condition must be true x".
			throw new AssertionError("condition must be true " + msg);
		}
	}

	public static <T> T checkNotNull(T obj) {
		if (obj == null) {
			throw new NullPointerException();
		} else {
			return obj;
		}
	}

	public static void requireApplicationContext(@NonNull Context context) {
		if (!(context instanceof Application)) {
			throw new AssertionError("context must be application context");
		}
	}

	public static void requireNotApplicationContext(@NonNull Context context) {
		if (context instanceof Application) {
			throw new AssertionError("context must NOT be application context");
		}
	}

	public static void shouldNeverReachHere() {
		shouldNeverReachHere("");
	}

	public static void shouldNeverReachHere(@NonNull String msg) {
		throw new AssertionError("should never reach here: " + msg);
	}
}
