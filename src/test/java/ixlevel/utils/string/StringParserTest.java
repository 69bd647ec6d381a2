/*
 * Checks that the parse helpers return the parsed value, or on bad text the given default while
 * showing a toast that quotes the text, and that byte sizes are formatted with a unit.
 */
package ixlevel.utils.string;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StringParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void badNumbersFallBackToDefaultWithPinnedMessage() {
        assertEquals(2.5f, StringParser.parseFloatSafe(context, "2.5", 1f), 0f);
        assertEquals(1f, StringParser.parseFloatSafe(context, "abc", 1f), 0f);
        assertEquals("\"abc\" is not a valid number", ShadowToast.getTextOfLatestToast());
        // A decimal such as "1.5" is rejected rather than truncated, so the default 7 comes back.
        assertEquals(7, StringParser.parseIntSafe(context, "1.5", 7));
        assertEquals("\"1.5\" is not a valid whole number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatBytesGivesUnknownForNegativeSizes() {
        // A negative size reads as Unknown; 1536 × 1024 bytes is 1.5 MiB, shown with two decimals
        // as 1.50M.
        assertEquals("Unknown", TextFormatter.formatBytes(context, -1));
        assertEquals("1.50M", TextFormatter.formatBytes(context, 1536L * 1024));
    }
}
