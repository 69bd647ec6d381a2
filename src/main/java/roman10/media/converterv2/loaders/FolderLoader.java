package roman10.media.converterv2.loaders;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ixlevel.utils.Utils;

import roman10.P;
import roman10.model.FolderRecord;

/**
 * Loads the sub folders of a root folder, sorted by the folder list sort order preference.
 */
public final class FolderLoader extends AsyncTaskLoader<List<FolderRecord>>
  implements Comparator<FolderRecord> {
	private String rootPath;
	private int sortOrder;
	private List<FolderRecord> mData;

	public FolderLoader(@NonNull Activity activity) {
		super(activity);
	}

	private void releaseResources(List<FolderRecord> data) {
		// if there are any closable resources with this data, close them
		// here.  Remember a Loader's primary purpose is to load data
		// asynchronously, including any expensive resources
	}

	@Override
	public int compare(FolderRecord lhs, FolderRecord rhs) {
		// Codes 0 and 1 sort by path descending and ascending; 4 and 5 sort by last modified time,
		// with 4 passing rhs first so it runs opposite to 5. Any other code falls back to the
		// order of 0.
		switch (sortOrder) {
			case 0:
				return rhs.folderPath.compareToIgnoreCase(lhs.folderPath);
			case 1:
				return lhs.folderPath.compareToIgnoreCase(rhs.folderPath);
			case 4:
				return Utils.signum(rhs.lastModified, lhs.lastModified);
			case 5:
				return Utils.signum(lhs.lastModified, rhs.lastModified);
			default:
				return rhs.folderPath.compareToIgnoreCase(lhs.folderPath);
		}
	}

	@Override
	public void deliverResult(List<FolderRecord> data) {
		if (isReset()) {
			// The Loader has been reset; ignore the result and invalidate the data.
			releaseResources(data);
			return;
		}

		// Hold a reference to the old data so it doesn't get garbage collected.
		// We must protect it until the new data has been delivered.
		List<FolderRecord> oldData = mData;
		// Kept even when not started, so onStartLoading can deliver it later without reloading.
		mData = data;

		if (isStarted()) {
			// If the Loader is in a started state, deliver the results to the client. The superclass method does this for us.
			super.deliverResult(data);
		}

		// Invalidate the old data as we don't need it any more.
		if (oldData != null && oldData != data) {
			releaseResources(oldData);
		}
	}

	public String getRootPath() {
		return rootPath;
	}

	/**
	 * Runs on a worker thread
	 */
	@Override
	public List<FolderRecord> loadInBackground() {
		List<FolderRecord> list = new ArrayList<FolderRecord>();

		// rootPath must be set through setRootPath before loading; a null path makes the File
		// constructor throw.
		File dir = new File(rootPath);
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			// A listing error gives null rather than an empty list, so callers must handle both
			// results.
			if (files == null)
				return null;
			boolean displayHiddenFiles = P.getShowHiddenFile(getContext());
			for (File file : files) {
				if (file.isDirectory()) {
					if (displayHiddenFiles || !(file.isHidden())) {
						list.add(FolderRecord.folderRecord(file.getAbsolutePath(), file.getName(), file.lastModified()));
					}
				}
			}
			// Read just before sorting because compare reads the field; a missing or non-directory
			// root returns an empty, unsorted list.
			sortOrder = P.getBrowseFolderListSortOrder(getContext());
			Collections.sort(list, this);
		}

		return list;
	}

	/**
	 * Called if the task was canceled before it was completed.  Gives us a
	 * chance to clean up the data.
	 */
	@Override
	public void onCanceled(List<FolderRecord> data) {
		super.onCanceled(data);

		// At this point we can release the resources associated with the data
		// if needed.
		releaseResources(data);
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		//always call this first
		onStopLoading();

		// At this point we can release the resources associated with the data
		// if needed.
		if (mData != null) {
			releaseResources(mData);
			mData = null;
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		if (mData != null) {
			// Deliver any previously loaded data immediately.
			deliverResult(mData);
		}

		// Cached data is delivered first, then a reload runs only if content changed or nothing
		// was loaded yet.
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}
}
