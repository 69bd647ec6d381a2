package roman10.media.converterv2.loaders;

import android.app.Activity;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import roman10.P;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.media.converterv2.processing.MediaScanService;
import roman10.model.FileFolderType;
import roman10.model.MediaFile;
import roman10.model.MediaFolder;
import roman10.model.MediaItemData;
import roman10.model.MediaKey;
import roman10.utils.FileTypeChecker;

public final class MediaFolderAndFileLoader extends AsyncTaskLoader<List<MediaGridItem>>
  implements Comparator<MediaGridItem> {
	private String rootPath;
	private int sortOrder;
	private List<MediaGridItem> mData;
	private Map<MediaKey, MediaItemData> mediaItemDataMap;

	public MediaFolderAndFileLoader(Activity activity) {
		super(activity);
	}

	private void releaseResources(List<MediaGridItem> data) {
		// if there are any closable resources with this data, close them
		// here.  Remember a Loader's primary purpose is to load data
		// asynchronously, including any expensive resources
	}

	@Override
	public int compare(MediaGridItem lhs, MediaGridItem rhs) {
		// Only codes 0 and 1 are honoured here, by title descending and ascending; any other code
		// sorts like 0.
		switch (sortOrder) {
			case 0:
				return rhs.getTitleString().compareToIgnoreCase(lhs.getTitleString());
			case 1:
				return lhs.getTitleString().compareToIgnoreCase(rhs.getTitleString());
			default:
				return rhs.getTitleString().compareToIgnoreCase(lhs.getTitleString());
		}
	}

	@Override
	public void deliverResult(List<MediaGridItem> data) {
		if (isReset()) {
			// The Loader has been reset; ignore the result and invalidate the data.
			releaseResources(data);
			return;
		}

		// Hold a reference to the old data so it doesn't get garbage collected.
		// We must protect it until the new data has been delivered.
		List<MediaGridItem> oldData = mData;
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
	public List<MediaGridItem> loadInBackground() {
		List<MediaGridItem> list = new ArrayList<MediaGridItem>();

		File dir = new File(rootPath);
		// One key instance is reused and changed for every file, so it must not be kept or stored
		// in the map.
		MediaKey mediaKey = MediaKey.emptyMediaKey();
		ArrayList<String> filesToScan = new ArrayList<String>();
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files == null)
				return null;
			boolean displayHiddenFiles = P.getShowHiddenFile(getContext());
			for (File file : files) {
				// Unlike FolderLoader, the hidden filter applies to folders and files alike.
				if (!displayHiddenFiles && file.isHidden()) {
					continue;
				}
				if (file.isDirectory()) {
					list.add(new MediaFolder(file.getAbsolutePath()));
				} else {
					FileTypeChecker filterUtil = FileTypeChecker.fileTypeChecker(getContext());
					String name = file.getName();
					String path = file.getAbsolutePath();
					// The cheap extension check runs for every file; the codec check below runs
					// only for files not yet in the map.
					if (filterUtil.checkFileExt(path) == FileFolderType.FILE_OTHER) continue;
					long fileSize = file.length();
					MediaKey.muteMediaKey(mediaKey, path, fileSize);
					// setMediaItemDataMap must be called before loading, or this lookup throws
					// once a file passes the extension check.
					MediaItemData mediaItemData = mediaItemDataMap.get(mediaKey);
					if (mediaItemData == null) {
						int mediaType = filterUtil.checkFileExtAndCodecs(path);
						if (mediaType != FileFolderType.FILE_OTHER) {
							filesToScan.add(path);
							MediaFile mediaFile = new MediaFile(path, name, mediaType, fileSize);
							list.add(mediaFile);
						}
					} else {
						// Files whose earlier scans failed stay out of the list until their fail
						// count is back to zero or below.
						if (mediaItemData.scanFailCount <= 0) {
							list.add(mediaItemData);
						}
					}
				}
			}
			sortOrder = P.getBrowseListSortOrder(getContext());
			Collections.sort(list, this);
		}
		// Only newly seen files are queued. This also runs with an empty list when the root is not
		// a directory, but not when listing fails.
		MediaScanService.scanFiles(getContext(), filesToScan);

		return list;
	}

	/**
	 * Called if the task was canceled before it was completed.  Gives us a
	 * chance to clean up the data.
	 */
	@Override
	public void onCanceled(List<MediaGridItem> data) {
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

	public void setMediaItemDataMap(Map<MediaKey, MediaItemData> mediaItemDataMap) {
		this.mediaItemDataMap = mediaItemDataMap;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}
}
