/*
 * Glide model loader that turns a MediaKey into an InputStream. For each request it creates a
 * ScreenshotDataFetcher with the requested width and height. Its Factory builds it from the
 * application context.
 */
package roman10.glideintegration;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import ixlevel.utils.assertion.Assertion;

import roman10.model.MediaKey;

public class VideoRecordModelLoader implements ModelLoader<MediaKey, InputStream> {
  @NonNull
  private final Context context;

  public VideoRecordModelLoader(@NonNull Context context) {
    this.context = Assertion.checkNotNull(context);
  }

  @Override
  public DataFetcher<InputStream> getResourceFetcher(MediaKey mediaKey, int width, int height) {
    // A new fetcher is made per request, since each fetcher keeps per-load state such as its
    // stream and cancel flag.
    return new ScreenshotDataFetcher(context, mediaKey, width, height);
  }

  /**
   * The default factory for {@link VideoRecordModelLoader}s.
   */
  public static class Factory implements ModelLoaderFactory<MediaKey, InputStream> {

    @Override
    public ModelLoader<MediaKey, InputStream> build(Context context, GenericLoaderFactory factories) {
      // The application context is stored, so the loader does not keep an activity alive.
      return new VideoRecordModelLoader(context.getApplicationContext());
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
