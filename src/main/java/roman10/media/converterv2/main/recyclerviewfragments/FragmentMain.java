/*
 * Hosts the tabbed media library screen: a ViewPager of child pages, where the page currently
 * shown receives search queries, search close, scan progress and scan completion, plus any
 * activity result this fragment does not handle itself. A media scan service handler is bound from
 * onStart to onStop, and this fragment is its listener only from onResume to onPause. The add-file
 * menu opens a content chooser. The picked file is checked for media streams by a background task,
 * and conversion starts unless that task reports neither video nor audio. startScan reads the
 * included and excluded folders from preferences and limits scans that are not forced to one per
 * day.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import ixlevel.commons.task.Task;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.ActivityUtils;
import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.resource.EnvUtils;
import ixlevel.utils.ui.ToastManager;

import roman10.P;
import roman10.media.converterv2.MenuUtils;
import roman10.media.converterv2.R;
import roman10.media.converterv2.main.ActivityMain;
import roman10.media.converterv2.main.recyclerviewadapter.FragmentsAdpter;
import roman10.media.converterv2.processing.MediaScanServiceHandler;
import roman10.model.FileFolderType;
import roman10.tasks.TaskUtils;
import roman10.utils.Globals;

public final class FragmentMain extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
    SearchView.OnCloseListener, SearchView.OnQueryTextListener,
    MediaScanServiceHandler.Listener {
  /**
   * Request code that separates chooser results from results that belong to the pages.
   */
  private static final int REQUEST_CODE_FILE_CHOOSIER = 6384;

  /**
   * Set in onViewCreated. Every method that forwards to the current page reads these two fields,
   * so it must not run before the view exists.
   */
  private ViewPager viewPager;
  private FragmentsAdpter adapter;
  /**
   * Application context taken in onCreate, so bindService and unbindService are both given the
   * same context.
   */
  private Context appContext;
  private MediaScanServiceHandler mediaScanServiceHandler;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE_FILE_CHOOSIER) {
      if (resultCode == Activity.RESULT_OK) {
        // The chooser's content URI is resolved to a File. A null result means no local file could
        // be found, and the pick is then dropped.
        final File file = FileUtils.getFile(getActivity(), data.getData());
        if (file != null) {
          checkInputFileMediaData(file);
        }
      }
    } else {
      // Any other request code is passed to whichever page is on screen now, not to the page that
      // started the request.
      Fragment fragment = adapter.getFragment(getChildFragmentManager(),
          viewPager.getCurrentItem());
      if (fragment != null) {
        fragment.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override
  public boolean onClose() {
    // Each page is cast to FragmentMediaList, so every page the adapter returns must be of that
    // type.
    Fragment fragment = adapter.getFragment(getChildFragmentManager(),
        viewPager.getCurrentItem());
    if (fragment != null) {
      return ((FragmentMediaList) fragment).onClose();
    } else {
      Assertion.shouldNeverReachHere();
    }

    return false;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so that onCreateOptionsMenu is called and the search view gets wired.
    setHasOptionsMenu(true);
    appContext = getActivity().getApplicationContext();
    mediaScanServiceHandler = MediaScanServiceHandler.mediaScanServiceHandler(appContext);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_main, menu);
    // The search action view sends text changes, submits and close to this fragment, which relays
    // them to the current page.
    SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
    searchView.setOnQueryTextListener(this);
    searchView.setOnCloseListener(this);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_main, container, false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_add_file:
        showChooser();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Clears the listener so scan callbacks stop reaching this fragment while it is not resumed.
    mediaScanServiceHandler.setListener(null);
  }

  @Override
  public boolean onQueryTextChange(String query) {
    Fragment fragment = adapter.getFragment(getChildFragmentManager(),
        viewPager.getCurrentItem());
    if (fragment != null) {
      return ((FragmentMediaList) fragment).onQueryTextChange(query);
    }

    // With no page available, the query change is still reported as handled.
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    Fragment fragment = adapter.getFragment(getChildFragmentManager(),
        viewPager.getCurrentItem());
    if (fragment != null) {
      return ((FragmentMediaList) fragment).onQueryTextSubmit(query);
    } else {
      Assertion.shouldNeverReachHere();
    }

    return false;
  }

  @Override public void onRefresh() {
    // Pull-to-refresh forces a scan even when the last one ran less than a day ago.
    startScan(true);
  }

  @Override
  public void onResume() {
    super.onResume();
    mediaScanServiceHandler.setListener(this);
  }

  @Override
  public void onScanCompleted() {
    Fragment fragment = adapter.getFragment(getChildFragmentManager(),
        viewPager.getCurrentItem());
    if (fragment != null) {
      ((FragmentMediaList) fragment).onScanFinished();
    }
  }

  @Override
  public void onScanProgress(@NonNull final String currentScanPath) {
    // getActivity() returns null once the fragment is detached, and the runnable below needs the
    // activity to reach the UI thread.
    FragmentActivity activity = getActivity();
    if (activity == null) {
      // not attached to an activity, so there is nothing to show progress on
      return;
    }
    // Page views may only be touched on the UI thread, so the progress update is posted there.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        Fragment fragment = adapter.getFragment(getChildFragmentManager(),
            viewPager.getCurrentItem());
        if (fragment != null) {
          ((FragmentMediaList) fragment).onScanProgress(currentScanPath);
        }
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    // Binds the service on start, and onStop unbinds it, so the binding follows the started state.
    mediaScanServiceHandler.bindService(appContext);
  }

  @Override
  public void onStop() {
    super.onStop();
    mediaScanServiceHandler.unbindService(appContext);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The host must be an ActivityMain. Its setUpActionBar installs this layout's toolbar with the
    // library title.
    ActivityMain activity = (ActivityMain) getActivity();
    activity.setUpActionBar((Toolbar)view.findViewById(R.id.toolbar),
        R.string.app_top_menu_library);
    viewPager = (ViewPager) view.findViewById(R.id.pager);
    // The adapter uses the child fragment manager, so the pages are nested inside this fragment.
    // getFragment looks them up through that same manager.
    adapter = new FragmentsAdpter(activity, getChildFragmentManager(), R.id.pager);
    viewPager.setAdapter(adapter);
    TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
    // Builds the tabs from the adapter, which is why the adapter must be set on the pager first.
    tabLayout.setupWithViewPager(viewPager);
  }

  private void checkInputFileMediaData(@NonNull File inputFile) {
    ActivityMain activity = (ActivityMain)getActivity();
    // Detection runs through the activity's taskFragment. The listener keeps the activity and the
    // file so it can start the conversion afterwards.
    TaskUtils.detectMediaData(activity.taskFragment, inputFile.getAbsolutePath(),
        new DetectMediaTaskListener(activity, inputFile));
  }

  /**
   * Example: with ignoreInterval false and a last scan 3 hours ago, the gap is 10,800,000 ms,
   * below 86,400,000 ms (24 × 60 × 60 × 1000), so the method returns. After 25 hours the gap is
   * 90,000,000 ms and the scan goes ahead.
   */
  public void startScan(boolean ignoreInterval) {
    long currentTimeInMillis = System.currentTimeMillis();
    // skip the scan if the last one ran less than a day ago
    if (!ignoreInterval && (currentTimeInMillis - P.getLastScanTimeMillis(appContext) < 86400000L)) {
      return;
    }

    // The timestamp is saved before the service is started, so the next interval check counts this
    // scan.
    P.setLastScanTimeMillis(appContext, currentTimeInMillis);

    final Set<String> includedFolders = P.getIncludedFolders(appContext);
    final Set<String> excludedFolders = P.getExcludedFolders(appContext);
    final ArrayList<String> includedFoldersList = new ArrayList<>(includedFolders);
    // Preferences hold no included folders, so the defaults below are used instead.
    if (includedFoldersList.isEmpty()) {
      // default behavior is to scan all external storage directory for any devices and also the user specified root dir
      final Set<String> externalStoragePathList = EnvUtils.getExternalStoragePaths();
      // Adds the root dir to the returned Set, so a path already listed among the storage paths is
      // not added twice.
      externalStoragePathList.add(Globals.getInstance(appContext).mExternalRootDir);
      includedFoldersList.addAll(externalStoragePathList);
    }
    final ArrayList<String> excludedFoldersList = new ArrayList<>(excludedFolders);
    final boolean showHiddenFiles = P.getShowHiddenFile(appContext);
    // Hidden files are included or skipped according to the stored preference.
    mediaScanServiceHandler.startService(appContext, includedFoldersList, excludedFoldersList,
        showHiddenFiles);
  }

  private void showChooser() {
    // Use the GET_CONTENT intent from the utility class
    Intent target = FileUtils.createGetContentIntent();
    // Create the chooser Intent
    Intent intent = Intent.createChooser(target, getString(R.string.chooser_title));
    ActivityUtils.startActivityForResultSafe(this, intent, REQUEST_CODE_FILE_CHOOSIER);
  }

  /**
   * Static, so it holds no reference to this fragment. It keeps only the activity and the file it
   * needs when the task finishes.
   */
  private static final class DetectMediaTaskListener extends TaskListener.TaskListenerAdapter {
    @NonNull private final AppCompatActivity activity;
    @NonNull private final File file;
    public DetectMediaTaskListener(@NonNull AppCompatActivity activity, @NonNull File file) {
      this.activity = Assertion.checkNotNull(activity);
      this.file = Assertion.checkNotNull(file);
    }

    @Override
    public void onTaskFinished(int errorId) {
      // no video nor audio stream detected in the input file
      if (errorId == Task.TASK_RESULT_NO_VIDEO_AUDIO) {
        ToastManager.getInstance().showLongToast(activity, R.string.error_no_video_nor_audio);
      } else {
        MenuUtils.startConversion(activity, file, FileFolderType.FILE_OTHER);
      }
    }
  }
}
