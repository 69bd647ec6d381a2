package ixlevel.utils.resource;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {
	/**
	 * Closes the stream (or cursor), ignoring null and any error on close.
	 */
	public static void closeQuietly(Closeable closeable) {
		// Null is accepted, so callers can close in finally even when opening the stream failed.
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignored
		}
	}
}
