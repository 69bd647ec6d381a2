/*
 * Saves and reads a premium price string in a private shared preferences file.
 */
package ixlevel.play;

import android.content.Context;

public final class PlayP {

    private static final String SHARED_PREFERENCE_FILE_NAME = "play_shared_preference";

    private static final String PREF_PREMIUM_PRICE =
        "pre_premium_price";


    public static String getPremiumPrice(Context context) {
        // Returns an empty string until setPremiumPrice has stored a value.
        return context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
            .getString(PREF_PREMIUM_PRICE, "");
    }

    public static void setPremiumPrice(Context context, String price) {
        // apply writes to disk in the background, but a following get sees the new value at once.
        context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(PREF_PREMIUM_PRICE, price)
            .apply();
    }

}
