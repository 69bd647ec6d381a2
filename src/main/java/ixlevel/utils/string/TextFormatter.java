/*
 * Turns raw values into display text: bit sets as 0/1 strings, byte counts as binary-scaled sizes
 * with two decimals, and search hits as colored spans. Matching for highlighting runs on an
 * accent-stripped, lower-cased copy made by normalizeText, while the spans are applied to the
 * original string.
 */
package ixlevel.utils.string;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.text.Normalizer;
import java.util.BitSet;
import java.util.Locale;

import ixlevel.utils.R;

public class TextFormatter {
	private static final int BYTES_IN_KB = 1024;
	private static final int BYTES_IN_MB = 1024 * 1024;
	private static final int BYTES_IN_GB = 1024 * 1024 * 1024;

	/**
	 * Bit i becomes character i, so bits {0, 2} with length 4 give "1010"; bits at or past length
	 * are ignored.
	 */
	public static String formatBitSet(BitSet bitSet, int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(bitSet.get(i) ? "1" : "0");

		}

		return sb.toString();
	}

	public static String formatBytes(@NonNull Context context, long bytes) {
		// The thresholds are strict, so exactly 1024 gives "1024B" while 1536 gives "1.50K"; a
		// negative count shows the unknown-size string.
		if (bytes < 0) {
			return context.getString(R.string.unknown);
		} else if (bytes > BYTES_IN_GB) {
			return String.format(Locale.getDefault(), "%.2fG", (bytes * 1.0) / BYTES_IN_GB);
		} else if (bytes > BYTES_IN_MB) {
			return String.format(Locale.getDefault(), "%.2fM", (bytes * 1.0) / BYTES_IN_MB);
		} else if (bytes > BYTES_IN_KB) {
			return String.format(Locale.getDefault(), "%.2fK", (bytes * 1.0) / BYTES_IN_KB);
		} else {
			return String.format(Locale.getDefault(), "%dB", bytes);
		}
	}

	/**
	 * Differs from formatBytes in its two-letter units and in keeping two decimals for plain
	 * bytes, e.g. 512 gives "512.00B"; zero is special-cased to "0B".
	 */
	public static String formatSize(long size) {
		StringBuilder sb = new StringBuilder();
		if (0 == size) {
			sb.append("0B");
		} else if (size > BYTES_IN_GB) {
			sb.append(String.format(Locale.getDefault(), "%.2fGB", (size * 1.0) / BYTES_IN_GB));
		} else if (size > BYTES_IN_MB) {
			sb.append(String.format(Locale.getDefault(), "%.2fMB", (size * 1.0) / BYTES_IN_MB));
		} else if (size > BYTES_IN_KB) {
			sb.append(String.format(Locale.getDefault(), "%.2fKB", (size * 1.0) / BYTES_IN_KB));
		} else {
			sb.append(String.format(Locale.getDefault(), "%.2fB", (size * 1.0)));
		}

		return sb.toString();
	}

	/**
	 * This method finds and highlights text in multiple forms (diacritics).
	 * The text is normalized (diacritics removed, lower-cased) before searching,
	 * so "Dějiny" and "Dejiny" both match the search text "dejiny".
	 *
	 * @param text          text that should be searched and highlighted
	 * @param searchedText  text that we search
	 * @param highlightItemHighlightColor highlight color
	 * @return highlighted text
	 */
	public static CharSequence highlight(String text, String searchedText, @ColorInt int highlightItemHighlightColor) {
		if (TextUtils.isEmpty(searchedText)) {
			return text;
		}

		String normalizedText = normalizeText(text);
		// searchedText is compared as given, so it has to be lower-case and accent-free already to
		// match the normalized text.
		int start = normalizedText.indexOf(searchedText);

		if (start < 0) {
			return text;
		} else {
			Spannable spannable = new SpannableString(text);

			// highlight all instances of searched text
			while (start >= 0) {
				// Positions found in the normalized copy are clamped to the original length so
				// that setSpan stays within the original string.
				int beginIndex = Math.min(start, text.length());
				int endIndex = Math.min(start + searchedText.length(), text.length());
				spannable.setSpan(new ForegroundColorSpan(highlightItemHighlightColor), beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes at the end of the previous match, so overlapping occurrences
				// are not highlighted twice.
				start = normalizedText.indexOf(searchedText, endIndex);
			}

			return spannable;
		}
	}

	public static String normalizeText(String text) {
		// NFD splits an accented letter into its base letter plus combining marks, which the regex
		// then removes; lower-casing uses the default locale.
		return Normalizer.normalize(text, Normalizer.Form.NFD)
			.replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
			.toLowerCase();
	}
}
