/*
 * Shared actions for media files: share, view, and start conversion through a profile picker.
 * Share and view resolve a file's type, falling back to an extension and codec check for anything
 * not already video or audio. They use that type to pick the intent's MIME type and then send an
 * analytics event. Events go out only from MediaDetailsActivity as input events or
 * HistoryDetailsActivity as converted events.
 */
package roman10.media.converterv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixlevel.play.analytics.Analytics;
import ixlevel.utils.ActivityUtils;
import ixlevel.utils.ui.ToastManager;
import ixlevel.utils.ui.dialogs.DialogUtils;

import roman10.analytics.googleanalytics.MediaAction;
import roman10.media.converterv2.details.HistoryDetailsActivity;
import roman10.media.converterv2.details.MediaDetailsActivity;
import roman10.media.converterv2.dialogs.ProfileSelectionDialogFragment;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.model.FileFolderType;
import roman10.utils.FileTypeChecker;
import roman10.utils.Globals;

public final class MenuUtils {

  private static int getFileType(@NonNull Context context,
                                 @NonNull File file,
                                 int fileType) {
    // Video and audio types pass through as given; any other value, FILE_VIDEO_AUDIO included,
    // triggers a check of the file's extension and codecs.
    int fileTypeToGet = fileType;
    if (fileType != FileFolderType.FILE_VIDEO && fileType != FileFolderType.FILE_AUDIO) {
      fileTypeToGet = FileTypeChecker.fileTypeChecker(context).checkFileExtAndCodecs(file.getPath());
    }

    return fileTypeToGet;
  }

  /**
   * Picks the input or converted variant by the activity's class; any other activity sends
   * nothing.
   */
  private static void sendAnalyticsConvertEvent(@NonNull Activity activity, int type) {
    Analytics analytics = Globals.getInstance(activity).analytics;
    if (activity instanceof MediaDetailsActivity) {
      MediaAction.sendInputConvertEvent(analytics, type);
    } else if (activity instanceof HistoryDetailsActivity) {
      MediaAction.sendConvertedConvertEvent(analytics, type);
    }
  }

  private static void sendAnalyticsPlayEvent(@NonNull Activity activity, int type) {
    Analytics analytics = Globals.getInstance(activity).analytics;
    if (activity instanceof MediaDetailsActivity) {
      MediaAction.sendInputPlayEvent(analytics, type);
    } else if (activity instanceof HistoryDetailsActivity) {
      MediaAction.sendConvertedPlayEvent(analytics, type);
    }
  }

  private static void sendAnalyticsShareEvent(@NonNull Activity activity, int type) {
    Analytics analytics = Globals.getInstance(activity).analytics;
    if (activity instanceof MediaDetailsActivity) {
      MediaAction.sendInputShareEvent(analytics, type);
    } else if (activity instanceof HistoryDetailsActivity) {
      MediaAction.sendConvertedShareEvent(analytics, type);
    }
  }

  public static void shareSingleFile(@NonNull Activity activity,
                                     @NonNull File fileToShare,
                                     int fileType) {
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);

    int fileTypeToGet = getFileType(activity, fileToShare, fileType);
    if (fileTypeToGet == FileFolderType.FILE_VIDEO) {
      shareIntent.setType("video/*");
    } else if (fileTypeToGet == FileFolderType.FILE_AUDIO) {
      shareIntent.setType("audio/*");
    } else {
      shareIntent.setType("*/*");
    }

    // The file is passed as a file URI in EXTRA_STREAM.
    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToShare));

    // The intent is wrapped in a chooser and handed over with the chooser title and the no-program
    // message id.
    ActivityUtils.startActivitySafe(activity, Intent.createChooser(shareIntent,
            activity.getResources().getString(R.string.video_share_video_msg)),
        R.string.video_share_video_no_program);

    // The event records the resolved type, not the one passed in.
    sendAnalyticsShareEvent(activity, fileTypeToGet);
  }

  public static void startConversion(@NonNull AppCompatActivity activity,
                                     @NonNull File convertFile,
                                     int fileType) {
    // Without external storage an error dialog is shown and nothing else happens.
    if (!Globals.getInstance(activity).mIfStorageAvailable) {
      DialogUtils.displayError(activity, R.string.error_no_external_storage_title,
          R.string.error_no_external_storage);
      return;
    }

    int fileTypeToGet = getFileType(activity, convertFile, fileType);
    // Capacity is 1 because the dialog takes a list even for a single file.
    ArrayList<String> converts = new ArrayList<>(1);
    converts.add(convertFile.getAbsolutePath());
    // conversion mode: 1 - audio, 0 - video
    ProfileSelectionDialogFragment.show((fileTypeToGet == FileFolderType.FILE_AUDIO) ? 1 : 0,
        activity.getSupportFragmentManager(),
        converts);
    sendAnalyticsConvertEvent(activity, fileTypeToGet);
  }

  /**
   * Builds the path list from each item's getFilePath, in list order.
   */
  public static void startConversion(@NonNull AppCompatActivity activity,
                              @NonNull List<? extends MediaGridItem> gridItemsToConvert,
                              int fileType) {
    if (!Globals.getInstance(activity).mIfStorageAvailable) {
      DialogUtils.displayError(activity, R.string.error_no_external_storage_title,
          R.string.error_no_external_storage);
      return;
    }

    ArrayList<String> converts = new ArrayList<>();
    for (MediaGridItem gridItem : gridItemsToConvert) {
      converts.add(gridItem.getFilePath());
    }
    // Here fileType is passed straight through as the conversion mode, with no type check and no
    // analytics event.
    ProfileSelectionDialogFragment.show(fileType,
        activity.getSupportFragmentManager(),
        converts);
  }

  /**
   * start a player app to view a file. is a shortcut
   */
  public static void viewFile(@NonNull Activity activity,
                              @NonNull File fileToShare,
                              int fileType) {
    Uri uri = Uri.fromFile(fileToShare);
    Intent intent = new Intent(Intent.ACTION_VIEW);

    // Only video, audio and mixed video-audio files open a player; any other type starts nothing.
    int fileTypeToGet = getFileType(activity, fileToShare, fileType);
    if (fileTypeToGet == FileFolderType.FILE_VIDEO) {
      intent.setDataAndType(uri, "video/*");
      try {
        activity.startActivity(intent);
      } catch (Exception e) {
        ToastManager.getInstance().showLongToast(activity, R.string.cannot_find_player);
        e.printStackTrace();
      }
    } else if (fileTypeToGet == FileFolderType.FILE_AUDIO) {
      intent.setDataAndType(uri, "audio/*");
      try {
        activity.startActivity(intent);
      } catch (Exception e) {
        ToastManager.getInstance().showLongToast(activity, R.string.cannot_find_player);
        e.printStackTrace();
      }
    } else if (fileTypeToGet == FileFolderType.FILE_VIDEO_AUDIO) {
      intent.setDataAndType(uri, "*/*");
      try {
        activity.startActivity(intent);
      } catch (Exception e) {
        ToastManager.getInstance().showLongToast(activity, R.string.cannot_find_player);
        e.printStackTrace();
      }
    }

    // Sent even when no player started or the type matched none of the branches.
    sendAnalyticsPlayEvent(activity, fileTypeToGet);
  }
}
