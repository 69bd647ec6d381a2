package roman10.utils;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.IOException;

import ixlevel.serialization.GsonSerializer;
import ixlevel.serialization.persist.DirectoryCacheFactory;
import ixlevel.serialization.persist.DirectoryCacheSet;
import ixlevel.utils.resource.FileUtils;

import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.ConversionDeserializer;
import roman10.media.converterv2.commands.models.video.ResolutionVideo;

public final class Utils {
    // the largest output the conversions produce: full HD at 10 Mbps
    private static final int MAX_VIDEO_BITRATE_KBPS = 10 * 1000;
    /**
     * A single shared instance: every caller of getMaxResolution gets this same object.
     */
    private static final ResolutionVideo MAX_RESOLUTION = new ResolutionVideo(1920, 1080);

    private Utils() {}

    public static boolean moveFileFromOneLocationToAnother(File from, File to) {
        return FileUtils.moveFileFromOneLocationToAnother(from, to);
    }

    public static int getMaxVideoBitrate() {
        // In kbps, so 10 * 1000 stands for 10 Mbps.
        return MAX_VIDEO_BITRATE_KBPS;
    }

    @NonNull
    public static ResolutionVideo getMaxResolution() {
        return MAX_RESOLUTION;
    }

    /**
     * @return the queue of conversions ("cmd"), kept in the app's files folder, where the UI
     * process adds conversions and the processing process takes them
     */
    public static DirectoryCacheSet<Conversion> getOrCreateCommandCacheDirectory(@NonNull Context context)
            throws IOException {
        // AppRunner.endProcess looks the queue up by the same name "cmd", so the two must stay
        // equal.
        return DirectoryCacheFactory.getOrCreateCache(context.getFilesDir().getAbsolutePath(), "cmd",
                GsonSerializer.newInstance(Conversion.class, new ConversionDeserializer()));
    }

    /**
     * @return the file the thumbnail of a media file at a size is cached in
     */
    public static String getThumbFileName(@NonNull Context context, @NonNull String mediaPath, int width, int height) {
        // The hash of the full path keeps "/a/x.mp4" and "/b/x.mp4" apart even though both names
        // are x.mp4. The size in the name gives each requested size its own file, e.g.
        // "…_x.mp4_320x240.png".
        return new File(context.getCacheDir(), Integer.toHexString(mediaPath.hashCode()) + "_"
                + new File(mediaPath).getName() + "_" + width + "x" + height + ".png").getAbsolutePath();
    }

    /**
     * Sets the refreshing state again once the layout is done, as the spinner of a
     * SwipeRefreshLayout set refreshing before its first layout does not show.
     */
    public static void refreshLayoutHack(@NonNull Handler handler, @NonNull final SwipeRefreshLayout refreshLayout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only a layout that is still refreshing is touched, so one stopped before the
                // post ran is not started again. Setting false and then true makes the spinner
                // show.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setRefreshing(true);
                }
            }
        });
    }

    /**
     * @param ffmpegFormatName ffmpeg's demuxer name, a comma separated list such as "mov,mp4,m4a,3gp,3g2,mj2"
     * @param filePath the media file
     * @return the name in the list that is the file's extension, or else the first name
     */
    public static String findContainer(@NonNull String ffmpegFormatName, @NonNull String filePath) {
        String[] names = ffmpegFormatName.split(",");
        String ext = FileUtils.getFileExtension(filePath);
        // The extension is null for a file without one, as FileUtilsTest shows for README. Then
        // the first name is used, e.g. "mov,mp4,m4a" gives "mov". The match ignores case, so
        // "/x/a.M4A" gives "m4a".
        if (ext != null) {
            for (String name : names) {
                if (name.trim().equalsIgnoreCase(ext)) {
                    return name.trim();
                }
            }
        }
        return names[0].trim();
    }
}
