package ixlevel.utils;

import android.database.Cursor;
import android.support.annotation.NonNull;

/**
 * This utility has all the common DB operations.
 */
public final class DbUtils {

    /**
     * This method is analogous to {@link Cursor#getString(int)} , except that
     * it never can return a null value.
     *
     * @param cursor            the cursor from which the string needs to be extracted; must not be null
     * @param columnIndex       the column index
     * @param defaultValue      the default value; must not be null
     * @return
     *      <ul>
     *      <li>{@code defaultValue} if the cell is null OR</li>
     *      <li>corresponding string value</li>
     *      </ul>
     */
    @NonNull
    public static String getString(@NonNull Cursor cursor, int columnIndex,
                                   @NonNull String defaultValue) {
        // Cursor leaves null handling to the implementation. Only a returned null is replaced; an
        // exception from getString still propagates.
        String result = cursor.getString(columnIndex);

        return (result == null) ? defaultValue : result;
    }
}
