/*
 * Reuses one Formatter over its own StringBuilder, which is emptied before each call so output
 * doesn't accumulate; because that buffer is shared, one instance serves one thread at a time.
 */
package ixlevel.utils.string;

import java.util.Formatter;

public class StringFormatter {
	private final StringBuilder formatterStringBuilder;
	private final Formatter formatter;

	public StringFormatter() {
		formatterStringBuilder = new StringBuilder();
		formatter = new Formatter(formatterStringBuilder);
	}

	public String format(String pattern, Object ... args) {
		formatterStringBuilder.setLength(0);
		return formatter.format(pattern, args).toString();
	}
}
