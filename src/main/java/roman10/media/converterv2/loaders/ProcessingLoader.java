package roman10.media.converterv2.loaders;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ixlevel.serialization.persist.DirectoryCacheSet;

import roman10.media.converterv2.commands.Conversion;
import roman10.utils.Utils;

/**
 * Loads the queued conversions (the "cmd" cache), which the processing service takes one by one.
 */
public final class ProcessingLoader extends AsyncTaskLoader<List<Conversion>> {
	private List<Conversion> mData;

	public ProcessingLoader(@NonNull Activity activity) {
		super(activity);
	}

	@Override
	public void deliverResult(List<Conversion> data) {
		if (isReset()) {
			return;
		}
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	/**
	 * Runs on a worker thread
	 */
	@Override
	public List<Conversion> loadInBackground() {
		List<Conversion> list = new ArrayList<Conversion>();
		try {
			DirectoryCacheSet<Conversion> cmdCache = Utils.getOrCreateCommandCacheDirectory(getContext());
			// the processing service, in its own process, removes the conversions it completes
			cmdCache.reload();
			list.addAll(cmdCache);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onReset() {
		onStopLoading();
		mData = null;
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		}
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
