/*
 * Reads and writes the app's settings in the default SharedPreferences, with one static getter or
 * setter per setting and keys either fixed here or taken from string resources. Every setter uses
 * apply, so writes reach disk asynchronously but are visible to later reads at once. Output
 * folders resolve in two steps: a storage option picks primary or secondary, an unset secondary
 * folder falls back to the primary one, and that in turn falls back to the public Movies or Music
 * folder. One premium flag drives ifAllowPro, ifShowAds and ifShowProMark.
 */
package roman10;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import roman10.media.converterv2.R;

/**
 * The app's preferences. They live in the default shared preferences, where the settings screen
 * (SettingsFragment / SettingsFragmentV19, R.xml.preferences) reads and writes them too.
 */
public final class P {

    private static final String PREF_ENABLE_DEBUG = "pref_enable_debug";
    private static final String PREF_SHOW_HIDDEN_FILES = "pref_show_hidden_files";
    private static final String PREF_INCLUDED_FOLDERS = "pref_included_folders";
    private static final String PREF_EXCLUDED_FOLDERS = "pref_excluded_folders";
    private static final String PREF_LAST_SCAN_TIME = "pref_last_scan_time";
    private static final String PREF_VIDEO_LIST_SORT_ORDER = "pref_video_list_sort_order";
    private static final String PREF_BROWSE_LIST_SORT_ORDER = "pref_browse_list_sort_order";
    private static final String PREF_BROWSE_FOLDER_LIST_SORT_ORDER = "pref_browse_folder_list_sort_order";
    private static final String PREF_LAST_BROWSE_FOLDER = "pref_last_browse_folder";
    private static final String PREF_LAST_BROWSE_VIRTUAL_MEDIA_FOLDER = "pref_last_browse_virtual_media_folder";
    private static final String PREF_PREMIUM = "pref_premium";
    private static final String PREF_SELECTED_PROFILE_INDEX = "pref_selected_profile_index";
    /**
     * A prefix, not a full key: the profile index is appended, so profile 2 is stored under
     * pref_description_card_dismissed_2.
     */
    private static final String PREF_DESCRIPTION_CARD_DISMISSED = "pref_description_card_dismissed_";
    private static final String PREF_CONVERSION_SUCCESS_COUNT = "pref_conversion_success_count";

    // storage option values of R.array.pref_output_storage_option_entries: "0" primary, "1" secondary
    private static final String OUTPUT_STORAGE_PRIMARY = "0";
    // name asc (the comparators' default order)
    private static final int DEFAULT_SORT_ORDER = 1;

    /**
     * Fetched on every call rather than cached in a field, so each method takes a Context and this
     * class keeps no static state.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getVideoPrimaryStorageOutputDirectory(Context context) {
        // The default is computed on each call and used only while the key is unset; nothing is
        // written back.
        return prefs(context).getString(context.getString(R.string.pref_output_video_directory_key),
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
    }

    /**
     * Stores under the same resource key the getter reads, so a saved folder replaces the Movies
     * default from then on.
     */
    public static void setVideoPrimaryStorageOutputDirectory(Context context, String folder) {
        prefs(context).edit()
            .putString(context.getString(R.string.pref_output_video_directory_key), folder)
            .apply();
    }

    /**
     * Same pattern as video, with the public Music folder as the default.
     */
    public static String getAudioPrimaryStorageOutputDirectory(Context context) {
        return prefs(context).getString(context.getString(R.string.pref_output_audio_directory_key),
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
    }

    public static void setAudioPrimaryStorageOutputDirectory(Context context, String folder) {
        prefs(context).edit()
            .putString(context.getString(R.string.pref_output_audio_directory_key), folder)
            .apply();
    }

    public static String getVideoSecondaryStorageOutputDirectory(Context context) {
        // Falls back to the primary video folder, so with no secondary folder saved both storage
        // options write to the same place.
        return prefs(context).getString(context.getString(R.string.pref_output_video_secondary_storage_directory_key),
            getVideoPrimaryStorageOutputDirectory(context));
    }

    public static String getAudioSecondaryStorageOutputDirectory(Context context) {
        // Falls back to the primary audio folder, which may itself be the Music default.
        return prefs(context).getString(context.getString(R.string.pref_output_audio_secondary_storage_directory_key),
            getAudioPrimaryStorageOutputDirectory(context));
    }

    public static String getVideoOutputStorage(Context context) {
        return prefs(context).getString(context.getString(R.string.pref_video_output_storage_option_key),
            OUTPUT_STORAGE_PRIMARY);
    }

    public static String getAudioOutputStorage(Context context) {
        return prefs(context).getString(context.getString(R.string.pref_audio_output_storage_option_key),
            OUTPUT_STORAGE_PRIMARY);
    }

    /**
     * @return the folder conversions to video write to: the primary storage folder or, when the
     * secondary storage is chosen, the secondary storage folder
     */
    public static String getVideoOutputDirectory(Context context) {
        // Calls equals on the constant, so any stored value other than "0", e.g. "1", selects the
        // secondary folder.
        if (OUTPUT_STORAGE_PRIMARY.equals(getVideoOutputStorage(context))) {
            return getVideoPrimaryStorageOutputDirectory(context);
        }
        return getVideoSecondaryStorageOutputDirectory(context);
    }

    /**
     * @return the folder conversions to audio write to, chosen as for video
     */
    public static String getAudioOutputDirectory(Context context) {
        // Same rule as video: only "0" picks the primary folder.
        if (OUTPUT_STORAGE_PRIMARY.equals(getAudioOutputStorage(context))) {
            return getAudioPrimaryStorageOutputDirectory(context);
        }
        return getAudioSecondaryStorageOutputDirectory(context);
    }

    public static boolean getEnableDebug(Context context) {
        return prefs(context).getBoolean(PREF_ENABLE_DEBUG, false);
    }

    public static boolean getShowHiddenFile(Context context) {
        return prefs(context).getBoolean(PREF_SHOW_HIDDEN_FILES, false);
    }

    public static Set<String> getIncludedFolders(Context context) {
        // Copies the set because the one SharedPreferences returns must not be modified; callers
        // may change the copy and pass it to setIncludedFolders.
        return new HashSet<>(prefs(context).getStringSet(PREF_INCLUDED_FOLDERS, new HashSet<String>()));
    }

    /**
     * Stores the whole set, replacing the old one; an empty set leaves the key present with no
     * folders.
     */
    public static void setIncludedFolders(Context context, Set<String> folders) {
        prefs(context).edit()
            .putStringSet(PREF_INCLUDED_FOLDERS, folders)
            .apply();
    }

    public static Set<String> getExcludedFolders(Context context) {
        // Copied for the same reason as the included folders.
        return new HashSet<>(prefs(context).getStringSet(PREF_EXCLUDED_FOLDERS, new HashSet<String>()));
    }

    public static void setExcludedFolders(Context context, Set<String> folders) {
        prefs(context).edit()
            .putStringSet(PREF_EXCLUDED_FOLDERS, folders)
            .apply();
    }

    public static long getLastScanTimeMillis(Context context) {
        // 0 means no scan has been recorded yet.
        return prefs(context).getLong(PREF_LAST_SCAN_TIME, 0L);
    }

    public static void setLastScanTimeMillis(Context context, long timeMillis) {
        prefs(context).edit()
            .putLong(PREF_LAST_SCAN_TIME, timeMillis)
            .apply();
    }

    public static int getVideoListSortOrder(Context context) {
        // The video, browse and browse-folder lists each keep their own order key, and all of them
        // start from DEFAULT_SORT_ORDER.
        return prefs(context).getInt(PREF_VIDEO_LIST_SORT_ORDER, DEFAULT_SORT_ORDER);
    }

    public static void setVideoListSortOrder(Context context, int order) {
        prefs(context).edit()
            .putInt(PREF_VIDEO_LIST_SORT_ORDER, order)
            .apply();
    }

    public static int getBrowseListSortOrder(Context context) {
        return prefs(context).getInt(PREF_BROWSE_LIST_SORT_ORDER, DEFAULT_SORT_ORDER);
    }

    public static void setBrowseListSortOrder(Context context, int order) {
        prefs(context).edit()
            .putInt(PREF_BROWSE_LIST_SORT_ORDER, order)
            .apply();
    }

    public static int getBrowseFolderListSortOrder(Context context) {
        return prefs(context).getInt(PREF_BROWSE_FOLDER_LIST_SORT_ORDER, DEFAULT_SORT_ORDER);
    }

    public static void setLastBrowseFolder(Context context, String folder) {
        prefs(context).edit()
            .putString(PREF_LAST_BROWSE_FOLDER, folder)
            .apply();
    }

    /**
     * Stores an int type code for a virtual media folder, kept apart from the last real folder
     * path.
     */
    public static void setLastBrowseVirtualMediaFolder(Context context, int virtualMediaFolderType) {
        prefs(context).edit()
            .putInt(PREF_LAST_BROWSE_VIRTUAL_MEDIA_FOLDER, virtualMediaFolderType)
            .apply();
    }

    /**
     * Stores the premium status that in-app billing reported.
     */
    public static void setPremiumStatus(Context context, boolean premium) {
        // This one flag also decides ads and pro marks through isPremium.
        prefs(context).edit()
            .putBoolean(PREF_PREMIUM, premium)
            .apply();
    }

    /**
     * Private, so callers go through the three if* methods, whose answers all derive from this
     * flag; an unset flag means not premium.
     */
    private static boolean isPremium(Context context) {
        return prefs(context).getBoolean(PREF_PREMIUM, false);
    }

    /**
     * @return true if the premium options may be used
     */
    public static boolean ifAllowPro(Context context) {
        // True only once setPremiumStatus(context, true) has been stored.
        return isPremium(context);
    }

    /**
     * @return true if ads are shown, i.e. the user is not premium
     */
    public static boolean ifShowAds(Context context) {
        // Always the opposite of ifAllowPro.
        return !isPremium(context);
    }

    /**
     * @return true if the premium options are marked as such, i.e. the user is not premium
     */
    public static boolean ifShowProMark(Context context) {
        return !isPremium(context);
    }

    public static int getSelectedProfileIndex(Context context) {
        // Index 0 is chosen when nothing has been stored.
        return prefs(context).getInt(PREF_SELECTED_PROFILE_INDEX, 0);
    }

    public static void setSelectedProfileIndex(Context context, int index) {
        prefs(context).edit()
            .putInt(PREF_SELECTED_PROFILE_INDEX, index)
            .apply();
    }

    public static boolean getDescriptionCardDismissStatus(Context context, int profileIndex) {
        // Each profile index has its own flag; an index never dismissed reads false.
        return prefs(context).getBoolean(PREF_DESCRIPTION_CARD_DISMISSED + profileIndex, false);
    }

    public static void setDescriptionCardDismissStatus(Context context, int profileIndex, boolean dismissed) {
        prefs(context).edit()
            .putBoolean(PREF_DESCRIPTION_CARD_DISMISSED + profileIndex, dismissed)
            .apply();
    }

    public static void updateConversionSuccessCount(Context context) {
        // Reads the current count, defaulting to 0, and stores it plus one, so the first success
        // records 1.
        SharedPreferences prefs = prefs(context);
        prefs.edit()
            .putInt(PREF_CONVERSION_SUCCESS_COUNT, prefs.getInt(PREF_CONVERSION_SUCCESS_COUNT, 0) + 1)
            .apply();
    }

}
