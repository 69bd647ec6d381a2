/*
 * Defines NA, the marker for unset option indices and values.
 */
package roman10.media.converterv2.options.models;

public class FormatsConstants {
	public static final int NA = -2;
}
