/*
 * Glide data fetcher that supplies a thumbnail stream for a media item at a requested size.
 * loadData first looks for a thumbnail file whose name derives from the path and size, and returns
 * a buffered stream over it if found. Otherwise it asks the shared ScreenshotExtractor to extract
 * one. cleanup later finishes the extractor or closes the file stream, whichever was used.
 */
package roman10.glideintegration;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.screenshot.ScreenshotExtractor;
import roman10.model.MediaKey;
import roman10.utils.Utils;

public class ScreenshotDataFetcher implements DataFetcher<InputStream> {
  private final MediaKey mediaKey;
  @NonNull
  private final Context context;
  private final int width;
  private final int height;
  private File backupFile;
  private ScreenshotExtractor screenshotExtractor;
  private InputStream cacheStream;
  /**
   * Declared volatile so that a cancel from another thread is seen by loadData.
   */
  private volatile boolean isCancelled;

  public ScreenshotDataFetcher(@NonNull Context context, @NonNull MediaKey mediaKey, int width, int height) {
    this.mediaKey = mediaKey;
    this.context = Assertion.checkNotNull(context);
    this.width = width;
    this.height = height;
  }

  @Override
  public void cancel() {
    isCancelled = true;
  }

  @Override
  public void cleanup() {
    // Unless the load was cancelled, the thumbnail file at the cached path is deleted once Glide
    // cleans up.
    if (!isCancelled && backupFile.exists()) {
      backupFile.delete();
    }
    if (screenshotExtractor != null) {
      screenshotExtractor.finish();
    }
    if (cacheStream != null) {
      try {
        cacheStream.close();
      } catch (IOException ignored) {
      }
    }
  }

  @Override
  public String getId() {
    // The cache id is the path followed by the size, so it changes if either one changes.
    return mediaKey.path + mediaKey.size;
  }

  @Override
  public InputStream loadData(Priority priority) throws Exception {
    if (isCancelled) {
      return null;
    }
    //try fetch from cache
    backupFile = new File(Utils.getThumbFileName(context, mediaKey.path, width, height));
    if (backupFile.exists()) {
      FileInputStream ifstream = new FileInputStream(backupFile);
      // Cleared so that cleanup does not finish an extractor left from an earlier load.
      screenshotExtractor = null;
      cacheStream = new BufferedInputStream(ifstream);
      return cacheStream;
    }

    screenshotExtractor = ScreenshotExtractor.get(context);
    return screenshotExtractor.extract(mediaKey.path, width, height);
  }
}
