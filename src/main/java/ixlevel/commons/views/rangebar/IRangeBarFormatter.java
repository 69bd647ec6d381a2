/*
 * Turns a range bar value string into the text to display.
 */
package ixlevel.commons.views.rangebar;

public interface IRangeBarFormatter {
    String format(String value);
}
