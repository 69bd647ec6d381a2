/*
 * Reports play, share and convert actions on media as Google Analytics events, split into
 * converted and input categories. Six public static methods cover each action and category pair;
 * each passes private constants to sendEvent, which builds a short-lived MediaAction and sends one
 * hit. The label is the caller's fileFolderType number, unchanged.
 */
package roman10.analytics.googleanalytics;

import android.support.annotation.NonNull;

import com.google.android.gms.analytics.HitBuilders;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ixlevel.play.analytics.Analytics;

public final class MediaAction {
    /**
     * Action codes map to the event action text in getAction.
     */
    private static final int ACTION_PLAY = 0;
    private static final int ACTION_SHARE = 1;
    private static final int ACTION_CONVERT = 2;

    /**
     * Category codes map to the event category text in getCategory.
     */
    private static final int CATEGORY_CONVERTED = 0;
    private static final int CATEGORY_INPUT = 1;

    private final int action;
    private final int category;
    private final int fileFolderType;

    private MediaAction(int action,
                        int category,
                        int fileFolderType) {
        this.action = action;
        this.category = category;
        this.fileFolderType = fileFolderType;
    }

    /**
     * Example: ACTION_SHARE (1) gives "share"; codes outside 0 to 2 give "unknown".
     */
    private String getAction() {
        switch (action) {
            case ACTION_PLAY:
                return "play";
            case ACTION_SHARE:
                return "share";
            case ACTION_CONVERT:
                return "convert";
            default:
                return "unknown";
        }
    }

    /**
     * Example: CATEGORY_INPUT (1) gives "input media action"; codes other than 0 and 1 give
     * "unknown".
     */
    private String getCategory() {
        switch (category) {
            case CATEGORY_CONVERTED:
                return "converted media action";
            case CATEGORY_INPUT:
                return "input media action";
            default:
                return "unknown";
        }
    }

    /**
     * Example: sendInputPlayEvent(analytics, 2) sends category "input media action", action "play"
     * and label "2".
     */
    private void send(@NonNull Analytics analytics) {
        HitBuilders.EventBuilder eventBuilder =
                new HitBuilders.EventBuilder()
                        .setCategory(getCategory())
                        .setAction(getAction())
                        .setLabel(Integer.toString(fileFolderType));

        analytics.send(eventBuilder.build());
    }

    /**
     * The three "Converted" methods use CATEGORY_CONVERTED and the three "Input" methods use
     * CATEGORY_INPUT, each with its own action.
     */
    public static void sendConvertedPlayEvent(@NonNull Analytics analytics, int fileFolderType) {
        sendEvent(analytics, ACTION_PLAY, CATEGORY_CONVERTED, fileFolderType);
    }

    public static void sendConvertedShareEvent(@NonNull Analytics analytics, int fileFolderType) {
        sendEvent(analytics, ACTION_SHARE, CATEGORY_CONVERTED, fileFolderType);
    }

    public static void sendConvertedConvertEvent(@NonNull Analytics analytics, int fileFolderType) {
        sendEvent(analytics, ACTION_CONVERT, CATEGORY_CONVERTED, fileFolderType);
    }

    public static void sendInputPlayEvent(@NonNull Analytics analytics, int fileFolderType) {
        sendEvent(analytics, ACTION_PLAY, CATEGORY_INPUT, fileFolderType);
    }

    public static void sendInputShareEvent(@NonNull Analytics analytics, int fileFolderType) {
        sendEvent(analytics, ACTION_SHARE, CATEGORY_INPUT, fileFolderType);
    }

    public static void sendInputConvertEvent(@NonNull Analytics analytics, int fileFolderType) {
        sendEvent(analytics, ACTION_CONVERT, CATEGORY_INPUT, fileFolderType);
    }

    /**
     * All six public methods funnel through here, so each call sends exactly one hit.
     */
    private static void sendEvent(@NonNull Analytics analytics, int action, int category, int fileFolderType) {
        new MediaAction(action, category, fileFolderType).send(analytics);
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface ACTION_CHOICE {}

    @Retention(RetentionPolicy.SOURCE)
    private @interface CATEGORY_CHOICE {}
}
