/*
 * Lets the user walk folders from the external root, listing each folder's subfolders with a
 * FolderLoader and returning the chosen path as the activity result. openFolder is the single step
 * for moving: it sets currentFolder, tells the header, and restarts the loader, whose
 * onCreateLoader reads currentFolder, so currentFolder must be set before the restart. Taps on a
 * list row and on the header both go through openFolder. The Select button returns the current
 * folder unless a writable folder was required and this one is not, and the current path survives
 * recreation through the saved instance state.
 */
package roman10.media.converterv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import ixlevel.utils.ui.ToastManager;

import roman10.media.converterv2.loaders.FolderLoader;
import roman10.media.converterv2.views.BrowseFolderListView;
import roman10.media.converterv2.views.FolderClickListener;
import roman10.model.FolderRecord;
import roman10.utils.Globals;

/**
 * Lets the user walk the folders and returns the chosen one in the extra "FOLDER_BROWSER_SELECTED_FOLDER".
 */
public class ActivityFolderBrowser extends AppCompatActivity
    implements LoaderManager.LoaderCallbacks<List<FolderRecord>>, FolderClickListener {
  /**
   * Callers read the result path under this key from the returned Intent.
   */
  private static final String EXTRA_SELECTED_FOLDER = "FOLDER_BROWSER_SELECTED_FOLDER";
  private static final String EXTRA_REQUIRE_WRITABLE = "FOLDER_BROWSER_REQUIRE_WRITABLE";
  private static final String KEY_CURRENT_FOLDER = "current_folder";
  /**
   * Restarting this one loader id for each folder drops the previous folder's load.
   */
  private static final int LOADER_ID_FOLDERS = 1004;

  private File currentFolder;
  private boolean requireWritable;
  private BrowseFolderListView folderHeader;
  private FolderAdapter folderAdapter;

  /**
   * Only the writable flag travels in the intent; the start folder is not passed.
   */
  private static Intent createIntent(@NonNull Context context, boolean requireWritable) {
    Intent intent = new Intent(context, ActivityFolderBrowser.class);
    intent.putExtra(EXTRA_REQUIRE_WRITABLE, requireWritable);
    return intent;
  }

  /**
   * Picks a folder; the result comes back to the fragment's onActivityResult with the request code.
   */
  public static void startActivityForResult(@NonNull Fragment fragment, int requestCode) {
    // This overload never requires a writable folder.
    fragment.startActivityForResult(createIntent(fragment.getActivity(), false), requestCode);
  }

  /**
   * Picks an output folder for a preference fragment.
   *
   * @param unusedMode not used
   * @param requireWritable true to refuse a folder that cannot be written to
   */
  public static void startActivityForResult(@NonNull android.app.Fragment fragment, int requestCode,
                                            int unusedMode, boolean requireWritable) {
    // Takes the framework Fragment, not the support one, hence the fully qualified type.
    fragment.startActivityForResult(createIntent(fragment.getActivity(), requireWritable), requestCode);
  }

  /**
   * Picks a folder; the result comes back to the activity with request code 1.
   *
   * @param requireWritable true to refuse a folder that cannot be written to
   */
  public static void startActivityForResult(@NonNull Activity activity, boolean requireWritable) {
    // The request code is fixed at 1, so the calling activity must match 1 in onActivityResult.
    activity.startActivityForResult(createIntent(activity, requireWritable), 1);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_folder_browser);
    setTitle(R.string.folder_browser_title);
    requireWritable = getIntent().getBooleanExtra(EXTRA_REQUIRE_WRITABLE, false);

    folderHeader = (BrowseFolderListView) findViewById(R.id.folder_browser_header);
    folderHeader.setFolderClickListener(this);

    folderAdapter = new FolderAdapter(this);
    ListView folderList = (ListView) findViewById(R.id.folder_browser_list);
    folderList.setAdapter(folderAdapter);
    folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openFolder(new File(folderAdapter.getItem(position).folderPath));
      }
    });

    findViewById(R.id.folder_browser_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });
    findViewById(R.id.folder_browser_select).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectCurrentFolder();
      }
    });

    // A fresh start opens the external root; after recreation it reopens the folder saved in
    // onSaveInstanceState.
    String startPath = (savedInstanceState == null)
        ? Globals.getInstance(this).mExternalRootDir
        : savedInstanceState.getString(KEY_CURRENT_FOLDER);
    openFolder(new File(startPath));
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // currentFolder is set by this point because onCreate always opens a folder before the
    // activity can be saved.
    outState.putString(KEY_CURRENT_FOLDER, currentFolder.getAbsolutePath());
  }

  private void openFolder(@NonNull File folder) {
    // Set first because onCreateLoader reads it when the loader restarts below.
    currentFolder = folder;
    folderHeader.setCurrentFolder(folder);
    // restartLoader replaces any load in progress, so the list ends up showing the last folder
    // opened.
    getSupportLoaderManager().restartLoader(LOADER_ID_FOLDERS, null, this);
  }

  private void selectCurrentFolder() {
    // The check runs only at selection time, so the user can still browse through read-only
    // folders.
    if (requireWritable && !currentFolder.canWrite()) {
      ToastManager.getInstance().showLongToast(this, R.string.folder_browser_not_writable);
      return;
    }
    Intent data = new Intent();
    data.putExtra(EXTRA_SELECTED_FOLDER, currentFolder.getAbsolutePath());
    // The path is absolute, e.g. the external root itself when Select is pressed right away.
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  public void onFolderClick(@NonNull File folder) {
    openFolder(folder);
  }

  /**
   * Left empty, so virtual media folder taps do nothing on this screen.
   */
  @Override
  public void onVirtualMediaFolderClick(@NonNull File folder, int virtualMediaFolderType) {
    // the header shows no virtual media folder here
  }

  @Override
  public Loader<List<FolderRecord>> onCreateLoader(int id, Bundle args) {
    // Built fresh on each restart with the folder that is current at that moment; the id and args
    // are not used.
    FolderLoader loader = new FolderLoader(this);
    loader.setRootPath(currentFolder.getAbsolutePath());
    return loader;
  }

  @Override
  public void onLoadFinished(Loader<List<FolderRecord>> loader, List<FolderRecord> data) {
    // Clears before adding so the previous folder's entries never remain; a null result leaves the
    // list empty.
    folderAdapter.clear();
    if (data != null) {
      folderAdapter.addAll(data);
    }
  }

  @Override
  public void onLoaderReset(Loader<List<FolderRecord>> loader) {
    folderAdapter.clear();
  }

  /**
   * Shows each FolderRecord by its folderName, while item clicks use its folderPath.
   */
  private static final class FolderAdapter extends ArrayAdapter<FolderRecord> {
    private final LayoutInflater inflater;

    FolderAdapter(Context context) {
      super(context, R.layout.folder_browser_item);
      inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Recycles rows; the layout's root must be a TextView for the cast below.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.folder_browser_item, parent, false);
      }
      ((TextView) convertView).setText(getItem(position).folderName);
      return convertView;
    }
  }
}
