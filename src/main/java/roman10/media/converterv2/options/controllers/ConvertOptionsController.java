/*
 * Binds the conversion options screen to a ConvertOptions model in both directions. Model to view:
 * as an Observer of the model, update() calls updateOptions(), which selects spinner entries,
 * fills edit fields and time buttons, and hides each row whose value is unavailable or negative,
 * then hides a section title when none of its rows is visible. View to model: spinner listeners,
 * text watchers and time-picker callbacks write each user change straight into the matching
 * ConvertOptions setter, and parseOptions() re-reads the visible edit fields in one pass. The
 * constructor looks up the views first, because the listeners and adapters are attached to the
 * spinners that findViewIds() creates.
 */
package roman10.media.converterv2.options.controllers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.log.L;
import ixlevel.utils.string.StringParser;

import roman10.media.converterv2.ActivityFolderBrowser;
import roman10.media.converterv2.R;
import android.support.v4.widget.SimpleCursorAdapter;
import roman10.media.converterv2.options.models.ConvertOptions;
import roman10.media.converterv2.options.models.FormatsConstants;
import roman10.media.converterv2.options.models.video.FrameRate;
import roman10.media.converterv2.options.models.video.Resolution;
import roman10.media.converterv2.options.models.video.Rotation;
import roman10.media.converterv2.options.models.video.VideoBitrate;
import roman10.media.converterv2.options.views.NoInitialOnItemSelectedSpinner;
import roman10.media.converterv2.options.views.TimePickerDialog;
import roman10.utils.Globals;

/**
 * Holds one row and one input view per option; a row's visibility doubles as the switch that tells
 * the text watchers and parseOptions() whether that field's text should reach the model.
 */
public class ConvertOptionsController implements Observer {
	private final Context appContext;
	private final Activity activity;
    private final ConvertOptions options;

	private NoInitialOnItemSelectedSpinner spinnerProfile;
	private TableRow rowTargetSize;
	private EditText editTargetSize;

	private NoInitialOnItemSelectedSpinner spinnerSaveTo;

	private TableRow rowRotate, rowRotateSpecify;
	private EditText editRotateAngle;
	private NoInitialOnItemSelectedSpinner spinnerRoate;

	private TableRow rowContainer;
	private NoInitialOnItemSelectedSpinner spinnerContainerFormat;

	private TableRow rowStartTime;
	private Button buttonStime;
	private TableRow rowEndTime;
	private Button buttonEtime;

	private TableRow rowVideoCodec;
	private NoInitialOnItemSelectedSpinner spinnerVideoCodec;

	private TableRow rowVideoFPS, rowVideoFPSSpecify;
	private NoInitialOnItemSelectedSpinner spinnerVideoFPS;
	private EditText editFPS;

	private TableRow rowRes, rowWidth, rowHeight;
	private NoInitialOnItemSelectedSpinner spinnerVideoRes;
	private EditText editResWidth, editResHeight;

	private TableRow rowVideoBitrate, rowVideoBitrateSpecify;
	private NoInitialOnItemSelectedSpinner spinnerVideoBitrate;
	private EditText editVideoBitrate;

	private TableRow rowAudioCodec;
	private NoInitialOnItemSelectedSpinner spinnerAudioCodec;

	private TableRow rowAudioMode;
	private NoInitialOnItemSelectedSpinner spinnerAudioMode;

	private TableRow rowAudioQuality;
	private NoInitialOnItemSelectedSpinner spinnerAudioQuality;

	private TableRow rowAudioRate;
	private NoInitialOnItemSelectedSpinner spinnerAudioRate;

	private TableRow rowAudioBitrate;
	private NoInitialOnItemSelectedSpinner spinnerAudioBitrate;

	private TableRow rowAudioChannel;
	private NoInitialOnItemSelectedSpinner spinnerAudioChannel;

    /**
     * Only adapters whose data is refreshed later are kept as fields: the profile cursor adapter,
     * the folder list adapter, and the list-backed adapters that updateSpinnerRow notifies.
     * Adapters built from fixed resource arrays are not kept.
     */
    private final SimpleCursorAdapter profileAdapter;
    private final ArrayAdapter<CharSequence> folderAdapter;
    private final ArrayAdapter<String> containerAdapter;
    private final ArrayAdapter<String> videoCodecAdapter;
    private final ArrayAdapter<String> audioCodecAdapter;
    private final ArrayAdapter<String> audioSampleRateAdapter;

    private TextView textVideoSettings, textAudioSettings;

	/**
	 * Order matters: the view lookups must come first, since setSpinnerListeners() and every
	 * adapter call below dereference the spinner fields they assign.
	 */
	public ConvertOptionsController(Activity activity, ConvertOptions options) {
		this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.options = options;

		findViewIds();
		setSpinnerListeners();

		// Starts with a null cursor, so the profile spinner is empty until updateProfilesCursor()
		// supplies data; the "name" column fills text1 of each item.
		profileAdapter = new SimpleCursorAdapter(activity,
                android.R.layout.simple_spinner_item, null,
                new String[]{"name"},
                new int[]{android.R.id.text1}, 0);
		profileAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProfile.setAdapter(profileAdapter);

		// Built on the list that options returns, so updateSaveToPath() can notify this adapter
		// after options adds a path to that list.
		folderAdapter = new ArrayAdapter<CharSequence>(
                activity,
				android.R.layout.simple_spinner_item,options.getSaveToFolderList());
		folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSaveTo.setAdapter(folderAdapter);


		// Spinners fed from fixed string-array resources keep no adapter reference, because their
		// contents never change here.
		setSpinnerAdapter(R.array.options_video_rotations, spinnerRoate);

		// The container, video codec, audio codec and sample-rate spinners are built on lists from
		// options, and their adapters are kept so updateOptions() can notify them when it selects
		// a position.
		containerAdapter=setSpinnerAdapter(options.getContainerList(),spinnerContainerFormat);

		videoCodecAdapter=setSpinnerAdapter(options.getVideoCodecList(),spinnerVideoCodec);

		setSpinnerAdapter(R.array.options_video_fps, spinnerVideoFPS);

		setSpinnerAdapter(R.array.options_video_res, spinnerVideoRes);

		setSpinnerAdapter(R.array.options_video_bitrates, spinnerVideoBitrate);

		audioCodecAdapter=setSpinnerAdapter(options.getAudioCodecList(),spinnerAudioCodec);

		setSpinnerAdapter(R.array.options_audio_modes, spinnerAudioMode);

		setSpinnerAdapter(R.array.options_audio_qualities, spinnerAudioQuality);

		audioSampleRateAdapter=setSpinnerAdapter(options.getAudioSampleRateList(),spinnerAudioRate);

		setSpinnerAdapter(R.array.options_audio_bitrates, spinnerAudioBitrate);

		setSpinnerAdapter(R.array.options_audio_channels, spinnerAudioChannel);

		// Initial start time of zero seconds, in the same hh:mm:ss form that updateButtonText
		// produces.
		buttonStime.setText("00:00:00");
		// Each time button opens a picker titled by the given string resource and reports the
		// chosen time to its own listener field.
		buttonStime.setOnClickListener(new TimeButtonClickListener(buttonStime,R.string.timepicker_set_time,startTimeSetListener));
		// The end button starts with the default label that updateOptions() and endTimeSetListener
		// also show for an end time of zero.
		buttonEtime.setText(activity.getString(R.string.convert_dialog_end_time_def));
		buttonEtime.setOnClickListener(new TimeButtonClickListener(buttonEtime,R.string.timepicker_set_etime,endTimeSetListener));

	}


    /**
     * Called when the observed model changes; the assertion checks that the notifier is the same
     * ConvertOptions this controller was built with, and then all views are refreshed from it.
     */
    @Override
    public void update(Observable observable, Object data) {
        Assertion.assertTrue(observable==options);
        updateOptions();
    }

    /**
     * Wraps the given list in a spinner adapter with the standard item and dropdown layouts and
     * returns it so the caller can keep it for later notification.
     */
    private ArrayAdapter<String> setSpinnerAdapter(List<String> array,NoInitialOnItemSelectedSpinner spinner){
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                activity, android.R.layout.simple_spinner_item, array);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        return spinnerAdapter;
    }

    /**
     * Same setup as the list overload, but the entries come from a string-array resource and the
     * adapter is not returned.
     */
    private void setSpinnerAdapter(int arrayResource,NoInitialOnItemSelectedSpinner spinner){
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
                .createFromResource(activity, arrayResource,
                        android.R.layout.simple_spinner_item);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

	/**
	 * Looks up every row, spinner, edit field and button, wraps each Spinner in
	 * NoInitialOnItemSelectedSpinner, and attaches the text watchers that copy typed values into
	 * the model.
	 */
	private void findViewIds(){
		spinnerProfile = new NoInitialOnItemSelectedSpinner(
				(Spinner) activity.findViewById(R.id.convert_options_profile_spinner));
		rowTargetSize = (TableRow) activity
				.findViewById(R.id.convert_options_target_size);
		editTargetSize = (EditText) activity
				.findViewById(R.id.convert_options_target_size_edit);
		// Each watcher writes to the model only while its row is visible, so text in a hidden
		// field never overrides the model; unparseable text falls back to the default given to
		// StringParser, here 5.
		editTargetSize.addTextChangedListener(new TextWatcherAdapter(){
			@Override
			public void afterTextChanged(Editable s) {
				if (rowTargetSize.getVisibility() == View.VISIBLE)
					options.setTargetSize(StringParser.parseFloatSafe(activity,
							editTargetSize.getText().toString(), 5));
			}
		});

		spinnerSaveTo = new NoInitialOnItemSelectedSpinner(
				(Spinner) activity.findViewById(R.id.convert_options_folder_spinner));

		rowRotate = (TableRow) activity.findViewById(R.id.convert_options_rotate_row);
		spinnerRoate = new NoInitialOnItemSelectedSpinner(
				(Spinner) activity.findViewById(R.id.convert_options_rotate_spinner));
        rowRotateSpecify = (TableRow) activity
                .findViewById(R.id.convert_options_rotate_specify);
        editRotateAngle = (EditText) activity
                .findViewById(R.id.convert_options_rotate_specify_edit);
        // Typed rotation angle goes to the model only while the custom-angle row is shown; the
        // fallback angle is 90.
        editRotateAngle.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (rowRotateSpecify.getVisibility() == View.VISIBLE)
                    options.setRotateValue(StringParser.parseFloatSafe(activity,
                            editRotateAngle.getText().toString(), 90f));
            }
        });

		rowContainer = (TableRow) activity.findViewById(R.id.convert_options_container_row);
		spinnerContainerFormat = new NoInitialOnItemSelectedSpinner(
				(Spinner) activity.findViewById(R.id.convert_options_container_format_spinner));

		rowStartTime = (TableRow) activity
				.findViewById(R.id.convert_options_start_time);
		buttonStime = (Button) activity
				.findViewById(R.id.convert_options_start_time_edit);

		rowEndTime = (TableRow) activity
				.findViewById(R.id.convert_options_convert_end_time);
		buttonEtime = (Button) activity
				.findViewById(R.id.convert_options_convert_end_time_edit);

		rowVideoCodec = (TableRow) activity
				.findViewById(R.id.convert_options_encoding_format);
		spinnerVideoCodec = new NoInitialOnItemSelectedSpinner((Spinner) activity
				.findViewById(R.id.convert_options_encoding_format_spinner));

		rowVideoFPS = (TableRow) activity
				.findViewById(R.id.convert_options_framerate);
		rowVideoFPSSpecify = (TableRow) activity
				.findViewById(R.id.convert_options_framerate_specify);
		spinnerVideoFPS = new NoInitialOnItemSelectedSpinner(
				(Spinner) activity.findViewById(R.id.convert_options_framerate_spinner));
		editFPS = (EditText) activity
				.findViewById(R.id.convert_options_framerate_specify_edit);
		editFPS.addTextChangedListener(new TextWatcherAdapter(){
			@Override
			public void afterTextChanged(Editable s) {
				// Frame rate is stored as hundredths: typing 29.97 stores 2997, and unparseable
				// text falls back to 24, stored as 2400. The int cast drops any fraction below one
				// hundredth.
				if (rowVideoFPSSpecify.getVisibility() == View.VISIBLE)
					options.setVideoFPSValue((int) (100 * StringParser.parseFloatSafe(activity,
							editFPS.getText().toString(), 24)));
			}
		});


		spinnerVideoRes = new NoInitialOnItemSelectedSpinner((Spinner) activity
				.findViewById(R.id.convert_options_resolution_spinner));
		rowRes = (TableRow) activity.findViewById(R.id.convert_options_resolution);
		rowWidth = (TableRow) activity
				.findViewById(R.id.convert_options_resolution_width);
		rowHeight = (TableRow) activity
				.findViewById(R.id.convert_options_resolution_height);
		editResWidth = (EditText) activity
				.findViewById(R.id.convert_options_resolution_width_edit);
		// Width and height are parsed as integers with fallbacks of 640 and 480, and each is
		// written only while its own row is shown.
		editResWidth.addTextChangedListener(new TextWatcherAdapter(){
			@Override
			public void afterTextChanged(Editable s) {
				if (rowWidth.getVisibility() == View.VISIBLE)
					options.setVideoResWidth(StringParser.parseIntSafe(activity,
							editResWidth.getText().toString(), 640));
			}
		});
		editResHeight = (EditText) activity
				.findViewById(R.id.convert_options_resolution_height_edit);
		editResHeight.addTextChangedListener(new TextWatcherAdapter(){
			@Override
			public void afterTextChanged(Editable s) {
				if (rowHeight.getVisibility() == View.VISIBLE)
					options.setVideoResHeight(StringParser.parseIntSafe(activity,
							editResHeight.getText().toString(), 480));
			}
		});

		spinnerVideoBitrate = new NoInitialOnItemSelectedSpinner(
				(Spinner) activity.findViewById(R.id.convert_options_vb_spinner));
		rowVideoBitrate = (TableRow) activity
				.findViewById(R.id.convert_options_vb);
		rowVideoBitrateSpecify = (TableRow) activity
				.findViewById(R.id.convert_options_vb_specify);
		editVideoBitrate = (EditText) activity
				.findViewById(R.id.convert_options_vb_edit);
		// Custom video bitrate is parsed as an integer, falling back to
		// VideoBitrate.INIT_BITRATE_SPECIFY_VALUE.
		editVideoBitrate.addTextChangedListener(new TextWatcherAdapter(){
			@Override
			public void afterTextChanged(Editable s) {
				if (rowVideoBitrateSpecify.getVisibility() == View.VISIBLE)
					options.setVideoBitrate(StringParser.parseIntSafe(activity,
							editVideoBitrate.getText().toString(), VideoBitrate.INIT_BITRATE_SPECIFY_VALUE));
			}
		});

		rowAudioCodec = (TableRow) activity
				.findViewById(R.id.convert_options_audio_format);
		spinnerAudioCodec = new NoInitialOnItemSelectedSpinner((Spinner) activity
				.findViewById(R.id.convert_options_audio_format_spinner));

		rowAudioMode = (TableRow) activity
				.findViewById(R.id.convert_options_audio_mode);
		spinnerAudioMode = new NoInitialOnItemSelectedSpinner((Spinner) activity
				.findViewById(R.id.convert_options_audio_mode_spinner));

		rowAudioQuality = (TableRow) activity
				.findViewById(R.id.convert_options_audio_quality);
		spinnerAudioQuality = new NoInitialOnItemSelectedSpinner(
				(Spinner) activity.findViewById(R.id.convert_options_audio_quality_spinner));

		rowAudioRate = (TableRow) activity.findViewById(R.id.convert_options_ar);
		spinnerAudioRate = new NoInitialOnItemSelectedSpinner((Spinner) activity
				.findViewById(R.id.convert_options_ar_spinner));

		rowAudioBitrate = (TableRow) activity.findViewById(R.id.convert_options_ab);
		spinnerAudioBitrate = new NoInitialOnItemSelectedSpinner(
				(Spinner) activity.findViewById(R.id.convert_options_ab_spinner));

		rowAudioChannel = (TableRow) activity.findViewById(R.id.convert_options_ac);
		spinnerAudioChannel = new NoInitialOnItemSelectedSpinner(
				(Spinner) activity.findViewById(R.id.convert_options_ac_spinner));

        textVideoSettings=(TextView) activity.findViewById(R.id.convert_options_video_text);
        textAudioSettings=(TextView)activity.findViewById(R.id.convert_options_audio_text);
	}

    /**
     * Overload for list-backed spinners: any negative position hides the row and leaves the
     * spinner as it was; otherwise the row is shown and the position selected.
     */
    private void updateSpinnerRow(TableRow row, NoInitialOnItemSelectedSpinner spinner,
                                  ArrayAdapter adapter, int position){
        row.setVisibility(position < 0 ? View.GONE
                : View.VISIBLE);
        if (position >= 0) {
            spinner.setSelection(position);
            // Tells the spinner to re-read the list it was built on, so entries options changed
            // since the last refresh are drawn.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Overload for resource-backed spinners: only FormatsConstants.NA hides the row, while
     * selection still needs a position of zero or more, so any other negative value leaves the row
     * visible with its old selection.
     */
    private void updateSpinnerRow(TableRow row, NoInitialOnItemSelectedSpinner spinner,
                                  int position){
        row.setVisibility(position == FormatsConstants.NA ? View.GONE
                : View.VISIBLE);
        if (position >= 0) {
            spinner.setSelection(position);
        }
    }

    /**
     * Shows or hides an edit row; the text is set only when shown, with the cursor placed at its
     * end, or at 0 for a null value.
     */
    private void updateEditRow(TableRow row, EditText editText, boolean displayRow, String value){
        // Visibility is set before setText because setting the text fires the field's text
        // watcher, which checks that same visibility and writes the parsed text back into the
        // model.
        row.setVisibility(displayRow ? View.VISIBLE : View.GONE);
        if (displayRow) {
            editText.setText(value);
            editText.setSelection(value != null ? value.length() : 0);
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds: 3725 gives hh=1, then
     * 3725%3600=125 gives mm=2 and ss=5, shown as 01:02:05.
     */
    private void updateButtonText(Button button,int timeSecs){
        int hh=timeSecs/3600;
        timeSecs%=3600;
        int mm=timeSecs/60;
        int ss=timeSecs%60;
        // Locale.US keeps the digits ASCII regardless of the device locale.
        button.setText(String.format(Locale.US, "%02d:%02d:%02d", hh,mm,ss));
    }

    /**
     * Shows the section title if at least one of the given rows is visible and hides it when all
     * are hidden; an empty row list hides it.
     */
    private void setSectionTitle(TextView textView, TableRow... rows){
        boolean visible=false;
        for(TableRow row:rows){
            if(row.getVisibility()==View.VISIBLE){
                visible=true;
                break;
            }
        }
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pushes the whole model into the views. Each spinner row is updated from its index, each
     * custom-value edit row is shown only when its spinner index selects a typed value, and the
     * section titles are evaluated after their rows so they see the final visibility.
     */
    void updateOptions(){
        L.d(this,"setProfile "+ options.profile.name, Globals.getInstance(appContext).printWriter);
                // Save-to index 0 opens the folder browser for a result; the chosen path is
                // expected back through updateSaveToPath().
                if(options.getSaveToIdx()==0) {
                    ActivityFolderBrowser.startActivityForResult(activity, true);
                }
        // These two selections do not change row visibility; the profile and folder spinners are
        // always left in their current state.
        spinnerProfile.setSelection(options.getProfileIdx());
        spinnerSaveTo.setSelection(options.getSaveToIdx());

        updateSpinnerRow(rowRotate,spinnerRoate, options.getRotateIdx());

        // The custom angle field appears only when the rotation index equals Rotation.IDX_SPECIFY.
        updateEditRow(rowRotateSpecify, editRotateAngle, options.getRotateIdx() == Rotation.IDX_SPECIFY,
                String.valueOf(options.getRotateValue()));

        // The target-size field is shown when either the profile's record id or its parent profile
        // id is 2.
        updateEditRow(rowTargetSize,editTargetSize,options.getProfileRecordId()==2 || options.getParentProfileId()==2,
                String.valueOf(options.getTargetSize()));

        // Container row uses the list-backed overload, so any negative container index hides it.
        updateSpinnerRow(rowContainer,spinnerContainerFormat,containerAdapter,options.getContainerIdx());

        // NA hides the start time row; any other value is formatted into the button as hh:mm:ss.
        rowStartTime.setVisibility(options.getStartTimeSecs() == FormatsConstants.NA ? View.GONE
                : View.VISIBLE);
        if (options.getStartTimeSecs()!=FormatsConstants.NA) {
            updateButtonText(buttonStime,options.getStartTimeSecs());
        }

        rowEndTime.setVisibility(options.getEndTimeSecs() == FormatsConstants.NA ? View.GONE : View.VISIBLE);
        // An end time of 0 shows the default end label instead of 00:00:00, matching what
        // endTimeSetListener shows when the picker returns all zeros.
        if(options.getEndTimeSecs()==0){
            buttonEtime.setText(activity.getResources().getString(R.string.convert_dialog_end_time_def));
        }
        else if(options.getEndTimeSecs()!=FormatsConstants.NA){
            updateButtonText(buttonEtime,options.getEndTimeSecs());
        }

        updateSpinnerRow(rowVideoCodec,spinnerVideoCodec,videoCodecAdapter,options.getVideoCodecPosition());

        updateSpinnerRow(rowVideoFPS,spinnerVideoFPS,options.getVideoFPSIdx());

        // Converts the stored hundredths back for display: 2997 becomes 29.97 and 2400 becomes
        // 24.00, always with two decimals.
        updateEditRow(rowVideoFPSSpecify, editFPS, options.getVideoFPSIdx() == FrameRate.IDX_SPECIFY, String.format(Locale.US,
                "%.2f", ((float)options.getVideoFPSValue())/100));

        // Both the width and the height fields appear only when the resolution index equals
        // Resolution.IDX_SPECIFY.
        updateSpinnerRow(rowRes,spinnerVideoRes,options.getVideoResIdx());

        updateEditRow(rowWidth, editResWidth, options.getVideoResIdx() == Resolution.IDX_SPECIFY,
                String.valueOf(options.getVideoResWidth()));

        updateEditRow(rowHeight, editResHeight, options.getVideoResIdx() == Resolution.IDX_SPECIFY,
                String.valueOf(options.getVideoResHeight()));

        updateSpinnerRow(rowVideoBitrate, spinnerVideoBitrate, options.getVideoBitrateIdx());

        // The custom bitrate field is shown only when the bitrate spinner is at index 1.
        updateEditRow(rowVideoBitrateSpecify, editVideoBitrate, options.getVideoBitrateIdx() == 1,
                String.valueOf(options.getVideoBitrate()));

        // The video title stays visible while any of the bitrate, resolution, frame rate or codec
        // rows is shown.
        setSectionTitle(textVideoSettings, rowVideoBitrate,rowRes, rowVideoFPS, rowVideoCodec);

        updateSpinnerRow(rowAudioCodec, spinnerAudioCodec, audioCodecAdapter,
                options.getAudioCodecPosition());

        updateSpinnerRow(rowAudioRate, spinnerAudioRate, audioSampleRateAdapter,
                options.getAudioSampleRatePosition());

        updateSpinnerRow(rowAudioMode, spinnerAudioMode, options.getAudioModeIdx());

        updateSpinnerRow(rowAudioQuality, spinnerAudioQuality, options.getAudioQualityIdx());

        updateSpinnerRow(rowAudioBitrate, spinnerAudioBitrate, options.getAudioBitrateIdx());

        updateSpinnerRow(rowAudioChannel, spinnerAudioChannel, options.getAudioChannelIdx());

        // Audio title is decided after all six audio rows have been updated, so it reflects their
        // final visibility.
        setSectionTitle(textAudioSettings, rowAudioMode,
                rowAudioCodec, rowAudioQuality, rowAudioRate,
                rowAudioBitrate, rowAudioChannel);
        // Only a real folder index (above 0) has its path checked; index 0 was handled by starting
        // the folder browser above.
        if(options.getSaveToIdx()>0){
            ConvertOptionsHelper.checkSaveToPathValid(activity,options.getSaveToPath().toString());
        }
    }

    /**
     * Shows the picker's formatted time on the button and stores it in seconds; 1h 2m 5s is stored
     * as 3600+120+5 = 3725.
     */
    final TimePickerDialog.OnTimeSetListener startTimeSetListener =
            new TimePickerDialog.OnTimeSetListener()
            {
                public void onTimeSet(int hourOfDay, int minute, int second,
                                      String time)
                {
                    buttonStime.setText(time);
                    options.setStartTimeSecs(hourOfDay * 3600 + minute * 60 + second);
                }

            };

    /**
     * Stores the end time in seconds; picking 00:00:00 stores 0 and shows the default end label,
     * the same case updateOptions() treats as the default.
     */
    final TimePickerDialog.OnTimeSetListener endTimeSetListener =
            new TimePickerDialog.OnTimeSetListener()
            {
                public void onTimeSet(int hourOfDay, int minute, int second,
                                      String time)
                {
                    options.setEndTimeSecs(hourOfDay * 3600 + minute * 60 + second);
                    buttonEtime.setText((hourOfDay == 0 && minute == 0 && second == 0) ?
                            activity.getString(R.string.convert_dialog_end_time_def) : time);
                }

            };

    /**
     * Routes each spinner's selected position to its matching model setter; positions are passed
     * unchanged, so the model receives spinner indices, not values.
     */
    private void setSpinnerListeners() {

        // Choosing a profile only records the index; the views are refreshed later through
        // update() rather than here.
        spinnerProfile.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setProfileIdx(position);
            }
        });

        // A selected position of 0 makes the next updateOptions() start the folder browser.
        spinnerSaveTo.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setSaveToIdx(position);
            }
        });

        spinnerRoate.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setRotateIdx(position);
            }
        });

        spinnerContainerFormat.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setContainerIdx(position);
            }
        });

        spinnerVideoCodec.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setVideoCodecPosition(position);
            }
        });

        spinnerVideoFPS.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setVideoFPSIdx(position);
            }
        });

        spinnerVideoRes.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setVideoResIdx(position);
            }
        });

        spinnerVideoBitrate.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setVideoBitrateIdx(position);
            }
        });

        spinnerAudioCodec.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setAudioCodecPosition(position);
            }
        });

        spinnerAudioRate.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setAudioSampleRatePosition(position);
            }
        });

        spinnerAudioMode.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setAudioModeIdx(position);
            }
        });

        spinnerAudioQuality.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setAudioQualityIdx(position);
            }
        });

        spinnerAudioBitrate.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setAudioBitrateIdx(position);
            }
        });

        spinnerAudioChannel.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter(){
            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                options.setAudioChannelIdx(position);
            }
        });
    }

    /**
     * Copies the text of every currently visible edit field into the model with the same parsing
     * and fallbacks as the text watchers (5, 90, 24 as 2400, 640, 480 and the bitrate default);
     * hidden fields are skipped.
     */
    void parseOptions(){
        if(rowTargetSize.getVisibility() == View.VISIBLE)
            options.setTargetSize(StringParser.parseFloatSafe(activity,
                    editTargetSize.getText().toString(), 5));


        if(rowRotateSpecify.getVisibility() == View.VISIBLE)
            options.setRotateValue(StringParser.parseFloatSafe(activity,
                    editRotateAngle.getText().toString(), 90f));

        if(rowVideoFPSSpecify.getVisibility() == View.VISIBLE)
            options.setVideoFPSValue((int) (100 * StringParser.parseFloatSafe(activity,
                    editFPS.getText().toString(), 24)));

        if(rowWidth.getVisibility() == View.VISIBLE)
            options.setVideoResWidth(StringParser.parseIntSafe(activity, editResWidth.getText().toString(), 640));


        if(rowHeight.getVisibility() == View.VISIBLE)
            options.setVideoResHeight(StringParser.parseIntSafe(activity,
                    editResHeight.getText().toString(), 480));


        if(rowVideoBitrateSpecify.getVisibility() == View.VISIBLE)
            options.setVideoBitrate(StringParser.parseIntSafe(activity,
                    editVideoBitrate.getText().toString(), VideoBitrate.INIT_BITRATE_SPECIFY_VALUE));

    }

    /**
     * Counts rows of the current profile cursor; with no cursor yet swapped in, the count is 0.
     */
    int getProfilesCount(){
        return profileAdapter.getCount();
    }

    /**
     * Replaces the cursor behind the profile spinner; swapCursor returns the old cursor without
     * closing it, and that return value is dropped here.
     */
    void updateProfilesCursor(Cursor cursor){
        profileAdapter.swapCursor(cursor);
    }

    /**
     * Adds a chosen folder and selects the last adapter entry; the notify runs first so getCount()
     * includes any entry addPath added to the list the adapter was built on.
     */
    void updateSaveToPath(String selectedPath){
        options.addPath(selectedPath);
        folderAdapter.notifyDataSetChanged();
        // With three folders after the add, getCount() is 3 and index 2 is selected; the setter
        // goes through the model, so the spinner follows on the next update().
        options.setSaveToIdx(folderAdapter.getCount()-1);
    }
}
