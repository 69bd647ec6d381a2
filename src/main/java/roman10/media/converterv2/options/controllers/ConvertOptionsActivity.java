/*
 * Lets the user choose or edit a conversion profile for one or more media files and then queue the
 * conversion. The static launch helpers put the file paths and an audio/video type into the
 * intent. processIntent reads them back, or turns shared and viewed URIs into paths when the list
 * extra is absent. onResume starts a profile cursor loader, and onLoadFinished gives the cursor to
 * the ConvertOptions model and attaches the controller as its observer. The convert, save and
 * delete menu items copy the UI into the model, then run a background task through a retained
 * fragment or write the profile to the database.
 */
package roman10.media.converterv2.options.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.annotation.IntDef;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import ixlevel.commons.task.Task;
import ixlevel.commons.task.TaskFragment;
import ixlevel.commons.task.TaskListener;
import ixlevel.play.ads.InterstitialAdHelper;
import ixlevel.play.inapp.InAppBillingHelper;
import ixlevel.play.inapp.PremiumDialogFragment;
import ixlevel.utils.resource.FileUtils;
import ixlevel.utils.string.TextFormatter;
import ixlevel.utils.ui.ToastManager;
import ixlevel.utils.ui.dialogs.DialogUtils;

import roman10.P;
import roman10.media.converterv2.R;
import roman10.media.converterv2.database.DatabaseExecutor;
import roman10.media.converterv2.database.DatabaseProfile;
import roman10.media.converterv2.database.ProfileContentProvider;
import roman10.media.converterv2.options.models.ConvertOptions;
import roman10.media.converterv2.processing.VideoServiceHandler;
import roman10.model.ConversionProfile;
import roman10.tasks.DeleteProfileAsyncTask;
import roman10.tasks.GenerateActionCommandsAsyncTask;
import roman10.utils.Globals;

public class ConvertOptionsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, InAppBillingHelper.Listener, PremiumDialogFragment.DialogButtonListener, ConvertOptions.Callback {
  /**
   * Restricts launch parameters to TYPE_AUDIO or TYPE_VIDEO; with source retention the check
   * exists only for lint and the compiler, not at run time.
   */
  @IntDef({TYPE_AUDIO, TYPE_VIDEO})
  @Retention(RetentionPolicy.SOURCE)
  //annotation for the m_convert_type (parsed through intent)
  public @interface ConvertType{};

  private static final int TYPE_VIDEO = 0;
  private static final int TYPE_AUDIO = 1;
  /**
   * Falls back to TYPE_VIDEO when the intent carries no type extra, and later decides which of the
   * two profile loaders onResume starts.
   */
  private int convertType;

  private static final String M_CONVERT_TYPE = "M_CONVERT_TYPE";
  public static final String M_CONVERT_FILE_LIST = "M_CONVERT_FILE_LIST";


  /**
   * Filled by processIntent before onCreate reads its size for the toolbar title, and passed as is
   * to the command generation task.
   */
  private List<String> filePathList;
  private Context appContext;


  /**
   * Only one of these loader ids is started per activity instance, chosen from convertType in
   * onResume.
   */
  private static final int LOADER_DATABASE_CONVERT_AUDIO_PROFILE = 500;
  private static final int LOADER_DATABASE_CONVERT_VIDEO_PROFILE = 501;

  /**
   * Created during construction on the main thread, so runnables posted from onLoadFinished run on
   * the UI thread after that callback returns.
   */
  private final Handler handler = new Handler();

  private ConvertOptions options;
  private ConvertOptionsController convertOptionsController;

  private Toolbar toolbar;

  private static final String TASK_FRAGMENT_TAG = "fragment_task";
  /**
   * Looked up by tag first so that after recreation the existing fragment, and any task it is
   * running, is reused instead of adding a second one.
   */
  private TaskFragment taskFragment;

  public static void startForAudio(final Activity activity, final File filePath){
    startActivity(activity, filePath, TYPE_AUDIO);
  }
  public static void startForVideo(final Activity activity, final File filePath){
    startActivity(activity, filePath, TYPE_VIDEO);
  }
  /**
   * Wraps the single path in a one-element list so the activity reads both launch forms through
   * the same list extra.
   */
  private static void startActivity(final Activity activity, final File filePath, @ConvertType int convertType){
    Intent intent = new Intent();
    intent.setClass(activity, ConvertOptionsActivity.class);
    ArrayList<String> fileList =  new ArrayList<>();
    fileList.add(filePath.getAbsolutePath());
    intent.putStringArrayListExtra(M_CONVERT_FILE_LIST, fileList);
    intent.putExtra(M_CONVERT_TYPE, convertType);
    activity.startActivity(intent);
  }
  public static void startForAudio(final Activity activity, final ArrayList<String> filePathList){
    startActivity(activity, filePathList, TYPE_AUDIO);
  }
  public static void startForVideo(final Activity activity, final ArrayList<String> filePathList){
    startActivity(activity, filePathList, TYPE_VIDEO);
  }
  private static void startActivity(final Activity activity, final ArrayList<String> filePathArray, @ConvertType int convertType){
    Intent intent = new Intent();
    intent.setClass(activity, ConvertOptionsActivity.class);
    intent.putStringArrayListExtra(M_CONVERT_FILE_LIST, filePathArray);
    intent.putExtra(M_CONVERT_TYPE, convertType);
    activity.startActivity(intent);
  }

  @Override
  public void onCreate(final Bundle icicle) {
    super.onCreate(icicle);

    appContext = this.getApplicationContext();
    // The model must exist before the controller, which is constructed with it a few lines below.
    options = new ConvertOptions(this, this);

    setContentView(R.layout.convert_options);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle(R.string.activity_convert_options);
    }
    convertOptionsController = new ConvertOptionsController(this, options);

    // Must run before the title is set because it is what fills filePathList; one file uses the
    // plain string, otherwise the count is formatted in, e.g. 3 files gives the plural string with
    // 3.
    processIntent();
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(filePathList.size() == 1 ? getResources().getString(R.string.convert_options_num_of_file) : getResources().getString(R.string.convert_options_num_of_files, filePathList.size()));
    }

    //done with the UI
    // start of a retained task
    taskFragment = (TaskFragment)getSupportFragmentManager().findFragmentByTag(TASK_FRAGMENT_TAG);
    // Only added when none was found, which happens on the first creation.
    if (taskFragment == null) {
      taskFragment = new TaskFragment();
      getSupportFragmentManager().beginTransaction().add(taskFragment, TASK_FRAGMENT_TAG).commit();
    }

    InterstitialAdHelper.getInstance().onCreate(this, getResources().getString(R.string.interstitial_ad_unit_id), P.ifShowAds(this), 2);

  }

  @Override
  public void onPremiumOptionNotAvailable() {
    // The analytics view event is sent only when the billing helper reports that it blocked the
    // option behind a purchase; the controller is refreshed either way.
    if(Globals.getInstance(this).getInAppBillingHelper(this).maybeBlockByPurchase(this, false)){
      Globals.getInstance(this).analytics.sendPurchaseDialogView();
    }
    convertOptionsController.updateOptions();
  }

  @Override
  public void onPurchaseStarted() {
    Globals.getInstance(this).analytics.sendStartPurchase();
  }

  @Override
  public void onPremiumStatusUpdated(boolean isPremium) {
    //premium status updated
    P.setPremiumStatus(this, isPremium);
    // The new premium flag is saved first so that ifAllowPro reads the updated value when the
    // model recomputes its pro permission.
    options.setAllowPro(P.ifAllowPro(appContext));
  }

  private void processIntent(){
    final Intent intent = getIntent();
    if(intent == null) return;
    // Missing extras give TYPE_VIDEO and a null list; a null or empty list then falls through to
    // the intent action below.
    convertType = intent.getIntExtra(M_CONVERT_TYPE, TYPE_VIDEO);
    filePathList = intent.getStringArrayListExtra(M_CONVERT_FILE_LIST);
    if(filePathList == null || filePathList.isEmpty()){
      filePathList = new ArrayList<String>();
      // ACTION_SEND carries one URI in EXTRA_STREAM, ACTION_VIEW carries it as the intent data,
      // and ACTION_SEND_MULTIPLE carries a list in EXTRA_STREAM.
      if (android.content.Intent.ACTION_SEND.equals(intent.getAction())) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        addVideoFromUri(uri);
      } else if(android.content.Intent.ACTION_VIEW.equals(intent.getAction())) {
        Uri uri = intent.getData();
        addVideoFromUri(uri);
      } else if(android.content.Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())){
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A multiple-share intent without a URI list only shows a toast and leaves filePathList
        // empty.
        if(uris == null){
          ToastManager.getInstance().showLongToast(appContext, R.string.error_receive_file);
        }else {
          for (Uri uri : uris) {
            addVideoFromUri(uri);
          }
        }
      }
    }
  }

  private void addVideoFromUri(Uri uri){
    //parse the video uri to absolute path
    String videoPath = FileUtils.getPath(ConvertOptionsActivity.this, uri);
    // A URI that resolves to no path shows an error and finishes the activity; in the
    // multiple-share loop the remaining URIs are still handled because finish only schedules the
    // close.
    if(TextUtils.isEmpty(videoPath)){
      ToastManager.getInstance().showLongToast(appContext, R.string.error_receive_file);
      finish();
    }else{
      filePathList.add(videoPath);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Paired with removeListener in onStop, so billing callbacks arrive only while the activity is
    // started.
    Globals.getInstance(this).getInAppBillingHelper(this).addListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rechecked on every resume because the premium status may have changed while the activity was
    // in the background.
    options.setAllowPro(P.ifAllowPro(appContext));
    // initLoader reuses a loader that already exists under this id, so later resumes reconnect to
    // it instead of querying again.
    getSupportLoaderManager().initLoader(convertType == TYPE_AUDIO ? LOADER_DATABASE_CONVERT_AUDIO_PROFILE : LOADER_DATABASE_CONVERT_VIDEO_PROFILE, null, this);

    //check if external storage is available
    if(!Globals.getInstance(appContext).mIfStorageAvailable){
      DialogUtils.displayError(this, R.string.error_no_external_storage_title, R.string.error_no_external_storage);
    } else {
      //check the available space
      long freeSpace = FileUtils.getStorageSpaceBytes(new File(Globals.getInstance(appContext).getVideoDir()));
      // The threshold is 10,000,000 bytes; with e.g. 8,000,000 bytes free the dialog shows the
      // formatted size, but the activity still lets the user go on.
      if (freeSpace < 10 * 1000 * 1000) {
        DialogUtils.displayError(this, getString(R.string.error_not_enough_space_dialog_title), getString(R.string.error_not_enough_space_dialog_message, TextFormatter.formatSize(freeSpace)));
      }
    }
  }



  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The billing helper sees every result first and returns true when it consumed it, in which
    // case nothing else runs.
    if(Globals.getInstance(this).getInAppBillingHelper(this).onActivityResult(requestCode, resultCode, data)){
      //check in app billing activities first
    }else {
      switch (requestCode) {
        // Request code 1 is the folder picker: OK stores the chosen folder from the extra,
        // CANCELED sets the save-to choice back to index 1, and any other result code falls
        // through to super.
        case 1:
          //received from folder selection activity
          if (resultCode == Activity.RESULT_OK) {
            //selected a folder
            convertOptionsController.updateSaveToPath(data.getStringExtra("FOLDER_BROWSER_SELECTED_FOLDER"));
            return;
          } else if (resultCode == Activity.RESULT_CANCELED) { //we cancel the activity
            options.setSaveToIdx(1);
            return;
          }
        default:
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    Globals.getInstance(this).getInAppBillingHelper(this).removeListener(this);
    // Saves the current profile position so the next onLoadFinished can restore the same
    // selection.
    P.setSelectedProfileIndex(appContext, options.getProfileIdx());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_convert_options, menu);
    return true;
  }

  /**
   * Kept so that a second convert tap can check whether the previous task is still running.
   */
  private GenerateActionCommandsAsyncTask generateCommandsTask;

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case R.id.menu_save:
        // Presets cannot be overwritten, so saving one always asks for a new profile name, while a
        // custom profile is offered the override choice.
        if (options.isPreset()) {
          askProfileName();
        } else {
          askIfOverrideProfile();
        }
        break;
      case R.id.menu_convert:
        // prevent duplicated entry when task is started
        if(generateCommandsTask == null || !generateCommandsTask.isRunning()) {
          // Copies the current UI values into the model before the task reads them through
          // getAsProfile.
          convertOptionsController.parseOptions();
          startGenerateCommandsTask(false);
        }
        break;
      case R.id.menu_delete:
        // Only custom profiles can be deleted; after a successful delete the selection moves to
        // position 0.
        if (!options.isPreset()) {
          DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              DeleteProfileAsyncTask task = new DeleteProfileAsyncTask(appContext, options.getProfileRecordId());
              task.addListener(new TaskListener.TaskListenerAdapter(){
                @Override
                public void onTaskFinished(int resultCode) {
                  if(resultCode == Task.TASK_RESULT_SUCCESS){
                    options.setProfileIdx(0);
                  }
                }
              });
              // Run through the retained fragment like the command task, so it is not tied to this
              // activity instance.
              taskFragment.startTask(task);
            }
          };
          DialogUtils.askConfirm(this, R.string.dialog_confirm_delete_profile,
                  R.string.dialog_confirm_delete_profile, deleteListener);
        } else{
          DialogUtils.displayInfo(this, R.string.delete_profile_error, R.string.error_cannot_delete_default_profile);
        }
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  private void startGenerateCommandsTask(final boolean proceedWithMultiSegments) {
    //we trust the options thereafter, this likely will lead to the audio or video profile

    Globals instance = Globals.getInstance(this);
    ConversionProfile profile = options.getAsProfile();
    // The task receives the negated flag, so the first attempt passes true and the retry after the
    // user confirms passes false; the output folder follows whether the profile is audio only.
    generateCommandsTask = new GenerateActionCommandsAsyncTask(appContext, profile, filePathList, !proceedWithMultiSegments,
            profile.isAudioOnlyProfile() ? instance.getAudioDir() : instance.getVideoDir());
    //start the task in fragment
    //setup a listener before you run the task
    generateCommandsTask.addListener(new TaskListener.TaskListenerAdapter() {
      @Override
      public void onTaskFinished(int resultCode) {
        // Proceeds on plain success, or on a multi-segment result once the user has already
        // confirmed; the activity is finished before the ad check, and the toast appears only when
        // maybeDisplayAd returns true.
        if (resultCode == Task.TASK_RESULT_SUCCESS || (proceedWithMultiSegments && resultCode == Task.TASK_RESULT_MULTI_SEGMENTS)) {
          //all file have a single segment or the user is proceeding forward
          VideoServiceHandler.videoServiceHandler().startProcessingService(appContext);
          finish();

          if(InterstitialAdHelper.getInstance().maybeDisplayAd(ConvertOptionsActivity.this, P.ifShowAds(ConvertOptionsActivity.this))){
            ToastManager.getInstance().showShortToast(getApplicationContext(), R.string.conversion_started);
          }
        } else if (resultCode == Task.TASK_RESULT_MULTI_SEGMENTS) {
          askProceedWithMultiSegments();
        }else if(resultCode == Task.TASK_RESULT_NO_VIDEO){
          // The file count serves both as the plural quantity and as the format argument, e.g. 2
          // files selects the plural form and shows 2.
          DialogUtils.displayError(ConvertOptionsActivity.this, getResources().getString(R.string.error_invalid_input), getResources().getQuantityString(R.plurals.convert_no_video, filePathList.size(), filePathList.size()));
        }else if(resultCode == Task.TASK_RESULT_NO_AUDIO){
          DialogUtils.displayError(ConvertOptionsActivity.this, getResources().getString(R.string.error_invalid_input), getResources().getQuantityString(R.plurals.convert_no_audio, filePathList.size(), filePathList.size()));
        }
      }
    });

    taskFragment.startTask(generateCommandsTask);
  }

  private void askProceedWithMultiSegments() {
    DialogUtils.askConfirm(this, R.string.convert_dialog_if_continue_multiple_title, R.string.convert_dialog_if_continue_multiple,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Runs a new task from the start rather than resuming the earlier one.
                startGenerateCommandsTask(true);
              }
            });
  }

  private void askIfOverrideProfile() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.dialog_save_profile_if_override);
    // Item 0 is preselected: choosing 0 asks for a name to save a new profile, choosing 1
    // overwrites the current record with the parsed options, and the dialog is dismissed after any
    // choice.
    builder.setSingleChoiceItems(R.array.profile_override_options, 0, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case 0:
            askProfileName();
            break;
          case 1:
            convertOptionsController.parseOptions();
            DatabaseExecutor.databaseExecutor(ConvertOptionsActivity.this).updateRecord(options.getAsProfile(), ProfileContentProvider.CONTENT_URI);
            break;
          default:
            break;
        }
        dialog.dismiss();
      }

    });

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  private void askProfileName() {
    //ask the name of the profile
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.dialog_save_profile_name);

    // Set up the input
    LayoutInflater li = getLayoutInflater();
    View v = li.inflate(R.layout.dialog_profile_name, null);

    final EditText input = (EditText) v.findViewById(R.id.dialog_profile_name_edit);
    builder.setView(v);
    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String profileName = input.getText().toString();
        convertOptionsController.parseOptions();
        // set the index to latest
        P.setSelectedProfileIndex(ConvertOptionsActivity.this, convertOptionsController.getProfilesCount());

        ConversionProfile profile = options.getAsProfile();
        if (TextUtils.isEmpty(profileName)) {
          // An empty name falls back to this fixed name, so the new record is never saved without
          // a name.
          profileName = "Custom Profile";
        }
        // The custom profile is built from the parsed options and then inserted through the
        // database executor under the profile content URI.
        ConversionProfile customProfile = ConversionProfile.createCustomConversionProfile(profile, profileName);
        DatabaseExecutor.databaseExecutor(ConvertOptionsActivity.this).addRecord(customProfile, ProfileContentProvider.CONTENT_URI);

      }
    });
    builder.setNegativeButton(R.string.button_cancel, null);

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  @Override
  public Loader<Cursor> onCreateLoader(final int loaderID, final Bundle bundle) {
    CursorLoader cursorLoader = null;
    switch (loaderID) {
      case LOADER_DATABASE_CONVERT_AUDIO_PROFILE:
        // The audio loader selects only the rows whose parent_id or _id equals 5, while the video
        // loader returns every profile; both sort by _id ascending.
        cursorLoader = new CursorLoader(this, ProfileContentProvider.CONTENT_URI, DatabaseProfile.DATABASE_COLUMNS,
                "parent_id=? OR _id=?", new String[] { Integer.toString(5),
                        Integer.toString(5) }, BaseColumns._ID + " asc");
        break;
      case LOADER_DATABASE_CONVERT_VIDEO_PROFILE:
        cursorLoader = new CursorLoader(this, ProfileContentProvider.CONTENT_URI, DatabaseProfile.DATABASE_COLUMNS, null, null, BaseColumns._ID + " asc");
        break;
      default:
    }
    return cursorLoader;
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
    convertOptionsController.updateProfilesCursor(cursor);
    // Posting defers the model update until after this callback returns; the observer is attached
    // before the cursor and index are set, so the controller is notified of both changes.
    handler.post(new Runnable() {
      @Override
      public void run() {
        options.addObserver(convertOptionsController);
        options.setProfileCursor(cursor);
        // Restores the position saved in onStop or in askProfileName.
        options.setProfileIdx(P.getSelectedProfileIndex(appContext));
      }
    });

  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Drops the controller's reference to the old cursor and detaches it from the model, so no
    // stale cursor is read after the loader resets.
    convertOptionsController.updateProfilesCursor(null);
    options.deleteObserver(convertOptionsController);
  }

  @Override
  public void onPositiveButtonClicked() {
    // The premium dialog's positive button starts the in-app purchase flow with this activity as
    // host.
    Globals.getInstance(this).getInAppBillingHelper(this).startPurchase(this);
  }

  @Override
  public void onNegativeButtonClicked() {

  }

}
