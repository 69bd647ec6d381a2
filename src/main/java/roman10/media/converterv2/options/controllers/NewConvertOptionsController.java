/*
 * Binds a conversion-options screen to one shared ConvertOptions model in both directions. Spinner
 * picks, time-picker results and text edits go straight into the model through its setters. As an
 * Observer of that model, update() calls updateOptions, which repaints every row from the model's
 * indices, shows or hides each label/field pair, and then hides any card whose labels are all
 * gone. Text fields write to the model only while their label is visible, so values behind hidden
 * rows stay as they are. The constructor needs the activity's content view already set, because it
 * looks up every view by id.
 */
package roman10.media.converterv2.options.controllers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.Space;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.log.L;
import ixlevel.utils.string.StringParser;
import ixlevel.utils.ui.dialogs.DialogUtils;

import roman10.P;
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

public final class NewConvertOptionsController implements Observer {
    /**
     * Shared model: the listeners below only write to it, and updateOptions only reads it to
     * redraw the screen.
     */
    private final ConvertOptions options;

    private final Activity activity;
    /**
     * Used for the P preference calls, the pro-mark checks and the Globals log writer, so none of
     * them hold on to the Activity itself.
     */
    private final Context appContext;

    /**
     * Lists profiles from a cursor's "name" column; it starts with no cursor and stays empty until
     * updateProfilesCursor supplies one.
     */
    private final SimpleCursorAdapter profileAdapter;
    /**
     * These four adapters wrap lists obtained from options and are kept so updateSpinnerRow can
     * call notifyDataSetChanged on them during a redraw.
     */
    private final ArrayAdapter<String> containerAdapter;
    private final ArrayAdapter<String> videoCodecAdapter;
    private final ArrayAdapter<String> audioCodecAdapter;
    private final ArrayAdapter<String> audioSampleRateAdapter;

    private NoInitialOnItemSelectedSpinner spinnerProfile;
    private NoInitialOnItemSelectedSpinner spinnerContainerFormat;
    private NoInitialOnItemSelectedSpinner spinnerVideoCodec;
    private NoInitialOnItemSelectedSpinner spinnerAudioCodec;
    private NoInitialOnItemSelectedSpinner spinnerVideoBitrate;
    private NoInitialOnItemSelectedSpinner spinnerAudioBitrate;
    private NoInitialOnItemSelectedSpinner spinnerAudioQuality;
    private NoInitialOnItemSelectedSpinner spinnerAudioChannel;
    private NoInitialOnItemSelectedSpinner spinnerAudioMode;
    private NoInitialOnItemSelectedSpinner spinnerAudioRate;
    private NoInitialOnItemSelectedSpinner spinnerRoate;
    private NoInitialOnItemSelectedSpinner spinnerVideoRes;
    private NoInitialOnItemSelectedSpinner spinnerVideoFPS;

    private TextView targetSizeTextView;
    private TextView containerFormatTextView;
    private TextView videoCodecTextView;
    private TextView resHeightTextView;
    private TextView resWidthTextView;
    private TextView videoBitrateTextView;
    private TextView videoResTextView;
    private TextView videoFpsTextView;
    private TextView audioCodecTextView;
    private TextView audioQualityTextView;
    private TextView audioModeTextView;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView vbSpecifyTextView;
    private TextView fpsSpecifyTextView;
    private TextView rotateSpecifyTextView;
    private TextView rotateTextView;
    private TextView audioBitrateTextView;
    private TextView audioRateTextView;
    private TextView audioChannelTextView;
    private TextView textVideoSettings;
    private TextView textAudioSettings;

    private EditText editTargetSize;
    private EditText editResWidth;
    private EditText editResHeight;
    private EditText editVideoBitrate;
    private EditText editFPS;
    private EditText editRotateAngle;

    private TextInputLayout vbSpecifyLayout;
    private TextInputLayout fpsSpecifyLayout;
    private TextInputLayout rotateSpecifyEditLayout;
    private TextInputLayout targetSizeEditLayout;

    private Button buttonStime;
    private Button buttonEtime;
    private Button buttonDismiss;
    private Button buttonMoreDetails;
    private TextView descriptionTextView;

    private CardView basicCardView;
    private CardView videoSettingCardView;
    private CardView audioSettingCardView;
    private CardView trimCardView;
    private CardView explainCardView;

    /**
     * Detail text for the profile whose description card was last shown; the More details button
     * displays it, and it keeps its old value while the card is hidden.
     */
    private String currentProfileDescriptionDetails;
    private Space topSpacer;
    /**
     * Both description arrays are indexed by profile index, and updateDescriptionCard reads them
     * by that index.
     */
    private final String[] profileDescriptions;
    private final String[] profileDescriptionDetails;

    /**
     * Receives the picked start time, shows the picker's formatted text on the button and stores
     * the time as total seconds.
     */
    final TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(int hourOfDay, int minute, int second, String time) {
            buttonStime.setText(time);
            // Example: 1 h 2 min 3 s gives 1*3600 + 2*60 + 3 = 3723 seconds.
            options.setStartTimeSecs(hourOfDay * 3600 + minute * 60 + second);
        }
    };

    /**
     * Like the start listener, but a time of 00:00:00 is stored as 0 and the button shows the
     * default end-time label instead of the digits.
     */
    final TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(int hourOfDay, int minute, int second, String time) {
            options.setEndTimeSecs(hourOfDay * 3600 + minute * 60 + second);
            // The zero case here matches updateOptions, which also shows the default end text when
            // getEndTimeSecs() is 0.
            if (hourOfDay == 0 && minute == 0 && second == 0) {
                buttonEtime.setText(activity.getString(R.string.convert_dialog_end_time_def));
            } else {
                buttonEtime.setText(time);
            }
        }
    };

    /**
     * Order matters: findViewIds must fill the view fields before setSpinnerListeners and the
     * adapter setup use them. buttonStime and buttonEtime are assigned there too, before they get
     * their text and click listeners below.
     */
    public NewConvertOptionsController(Activity activity, ConvertOptions convertOptions) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();

        options = convertOptions;

        profileDescriptions = activity.getResources().getStringArray(R.array.profile_descriptons);
        profileDescriptionDetails = activity.getResources().getStringArray(R.array.profile_description_details);

        findViewIds();
        setSpinnerListeners();

        topSpacer = (Space)activity.findViewById(R.id.top_spacer);
        basicCardView = (CardView)activity.findViewById(R.id.card_basic);
        explainCardView = (CardView)activity.findViewById(R.id.card_description);
        trimCardView = (CardView)activity.findViewById(R.id.card_trim);
        videoSettingCardView = (CardView)activity.findViewById(R.id.card_video_settings);
        audioSettingCardView = (CardView)activity.findViewById(R.id.card_audio_settings);

        // No cursor is passed yet, so the profile spinner is empty and getProfilesCount returns 0
        // until updateProfilesCursor swaps one in.
        profileAdapter = new SimpleCursorAdapter(activity, R.layout.toolbar_spinner_item_actionbar, null,
                new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        profileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProfile.setAdapter(profileAdapter);

        descriptionTextView = (TextView)activity.findViewById(R.id.description_text);
        setSpinnerAdapter(R.array.options_video_rotations, spinnerRoate);
        // The container, video codec, audio codec and sample rate spinners take their items from
        // lists supplied by options; the other spinners use fixed string-array resources.
        containerAdapter = setSpinnerAdapter(options.getContainerList(), spinnerContainerFormat);
        videoCodecAdapter = setSpinnerAdapter(options.getVideoCodecList(), spinnerVideoCodec);
        // Picks one of two FPS arrays, and on the next line one of two resolution arrays,
        // depending on P.ifShowProMark.
        setSpinnerAdapter(P.ifShowProMark(appContext) ? R.array.options_video_fps_with_pro_mark : R.array.options_video_fps, spinnerVideoFPS);
        setSpinnerAdapter(P.ifShowProMark(appContext) ? R.array.options_video_res_with_pro_mark : R.array.options_video_res, spinnerVideoRes);
        setSpinnerAdapter(R.array.options_video_bitrates, spinnerVideoBitrate);
        audioCodecAdapter = setSpinnerAdapter(options.getAudioCodecList(), spinnerAudioCodec);
        setSpinnerAdapter(R.array.options_audio_modes, spinnerAudioMode);
        setSpinnerAdapter(R.array.options_audio_qualities, spinnerAudioQuality);
        audioSampleRateAdapter = setSpinnerAdapter(options.getAudioSampleRateList(), spinnerAudioRate);

        setSpinnerAdapter(R.array.options_audio_bitrates, spinnerAudioBitrate);
        setSpinnerAdapter(R.array.options_audio_channels, spinnerAudioChannel);

        // Placeholder texts until updateOptions runs and writes the model's actual start and end
        // times.
        buttonStime.setText("00:00:00");
        buttonStime.setOnClickListener(new TimeButtonClickListener(buttonStime, R.string.timepicker_set_time, startTimeSetListener));
        buttonEtime.setText(activity.getString(R.string.convert_dialog_end_time_def));
        buttonEtime.setOnClickListener(new TimeButtonClickListener(buttonEtime, R.string.timepicker_set_etime, endTimeSetListener));

        // Both buttons are looked up inside explainCardView, so that card must be found before
        // these lines run.
        buttonDismiss = (Button)explainCardView.findViewById(R.id.dismiss);
        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the dismissal for this profile index only, then redraws without override
                // so the card hides and the top spacer returns.
                int idx = options.getProfileIdx();
                P.setDescriptionCardDismissStatus(appContext, idx, true);
                updateDescriptionCard(idx, false);
            }
        });

        buttonMoreDetails = (Button)explainCardView.findViewById(R.id.more_details);
        buttonMoreDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the details string saved by the most recent updateDescriptionCard call
                // that made the card visible.
                DialogUtils.displayInfo(activity, options.getProfileName(), currentProfileDescriptionDetails);
            }
        });
    }

    /**
     * Wraps each spinner in NoInitialOnItemSelectedSpinner and attaches a TextWatcher to each
     * free-text field. Each watcher copies its parsed text into options only while the row's label
     * is visible, so text left in a hidden field never overwrites the model.
     */
    private void findViewIds() {
        spinnerProfile = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_profile_spinner));

        targetSizeTextView = (TextView)activity.findViewById(R.id.convert_options_target_size_text);
        targetSizeEditLayout = (TextInputLayout)activity.findViewById(R.id.convert_options_target_size_edit_layout);
        editTargetSize = (EditText)activity.findViewById(R.id.convert_options_target_size_edit);
        editTargetSize.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (targetSizeTextView.getVisibility() == View.VISIBLE) {
                    // 5.0 is the default handed to the float parser for the target size, matching
                    // the value used in parseOptions.
                    options.setTargetSize(StringParser.parseFloatSafe(
                            activity, editTargetSize.getText().toString(), 5.0F));
                }
            }
        });

        rotateTextView = (TextView)activity.findViewById(R.id.convert_options_rotate_text);
        spinnerRoate = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_rotate_spinner));
        rotateSpecifyTextView = (TextView)activity.findViewById(R.id.convert_options_rotate_specify_text);
        rotateSpecifyEditLayout =
                (TextInputLayout) activity.findViewById(R.id.convert_options_rotate_specify_edit_layout);
        editRotateAngle = (EditText)activity.findViewById(R.id.convert_options_rotate_specify_edit);
        editRotateAngle.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (rotateSpecifyTextView.getVisibility() == View.VISIBLE) {
                    // 90.0 is the default handed to the parser for a custom rotation angle.
                    options.setRotateValue(StringParser.parseFloatSafe(
                            activity, editRotateAngle.getText().toString(), 90.0F));
                }
            }
        });

        containerFormatTextView = (TextView)activity.findViewById(R.id.convert_options_container_format_text);
        spinnerContainerFormat = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_container_format_spinner));

        startTimeTextView = (TextView)activity.findViewById(R.id.convert_options_start_time_text);
        buttonStime = (Button)activity.findViewById(R.id.convert_options_start_time_edit);
        endTimeTextView = (TextView)activity.findViewById(R.id.convert_options_convert_end_time_text);
        buttonEtime = (Button)activity.findViewById(R.id.convert_options_convert_end_time_edit);


        videoCodecTextView = (TextView)activity.findViewById(R.id.convert_options_encoding_format_text);
        spinnerVideoCodec = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_encoding_format_spinner));
        videoFpsTextView = (TextView)activity.findViewById(R.id.convert_options_framerate_text);
        spinnerVideoFPS = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_framerate_spinner));
        fpsSpecifyTextView = (TextView)activity.findViewById(R.id.convert_options_framerate_specify_text);
        fpsSpecifyLayout = (TextInputLayout)activity.findViewById(R.id.convert_options_framerate_specify_edit_layout);
        editFPS = (EditText)activity.findViewById(R.id.convert_options_framerate_specify_edit);
        editFPS.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (fpsSpecifyTextView.getVisibility() == View.VISIBLE) {
                    // The frame rate is stored as hundredths in an int: "29.97" becomes 2997. The
                    // cast truncates, so "23.976" gives 2397.6 and then 2397.
                    options.setVideoFPSValue((int)(StringParser.parseFloatSafe(
                            activity, editFPS.getText().toString(), 24.0F) * 100));
                }
            }
        });

        videoResTextView = (TextView)activity.findViewById(R.id.convert_options_resolution_text);
        spinnerVideoRes = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_resolution_spinner));
        resWidthTextView = (TextView)activity.findViewById(R.id.convert_options_resolution_width_text);
        editResWidth = (EditText)activity.findViewById(R.id.convert_options_resolution_width_edit);
        editResWidth.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (resWidthTextView.getVisibility() == View.VISIBLE) {
                    // 640 here and 480 for the height are the integer defaults handed to the
                    // parser; parseOptions uses the same values.
                    options.setVideoResWidth(StringParser.parseIntSafe(
                            activity, editResWidth.getText().toString(), 640));
                }
            }
        });
        editResHeight = (EditText)activity.findViewById(R.id.convert_options_resolution_height_edit);
        resHeightTextView = (TextView)activity.findViewById(R.id.convert_options_resolution_height_text);
        editResHeight.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (resHeightTextView.getVisibility() == View.VISIBLE) {
                    options.setVideoResHeight(StringParser.parseIntSafe(
                            activity, editResHeight.getText().toString(), 480));
                }
            }
        });

        videoBitrateTextView = (TextView)activity.findViewById(R.id.convert_options_vb_text);
        spinnerVideoBitrate = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_vb_spinner));
        vbSpecifyTextView = (TextView)activity.findViewById(R.id.convert_options_vb_specify_text);
        vbSpecifyLayout = (TextInputLayout)activity.findViewById(R.id.convert_options_vb_edit_layout);
        editVideoBitrate = (EditText)activity.findViewById(R.id.convert_options_vb_edit);
        editVideoBitrate.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (vbSpecifyTextView.getVisibility() == View.VISIBLE) {
                    // The default for a custom video bitrate comes from
                    // VideoBitrate.INIT_BITRATE_SPECIFY_VALUE.
                    options.setVideoBitrate(StringParser.parseIntSafe(
                            activity, editVideoBitrate.getText().toString(), VideoBitrate.INIT_BITRATE_SPECIFY_VALUE));
                }
            }
        });

        audioCodecTextView = (TextView)activity.findViewById(R.id.convert_options_audio_format_text);
        spinnerAudioCodec = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_audio_format_spinner));
        audioModeTextView = (TextView)activity.findViewById(R.id.convert_options_audio_mode_text);
        spinnerAudioMode = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_audio_mode_spinner));
        audioQualityTextView = (TextView)activity.findViewById(R.id.convert_options_audio_quality_text);
        spinnerAudioQuality = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_audio_quality_spinner));
        spinnerAudioRate = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_ar_spinner));
        audioBitrateTextView = (TextView)activity.findViewById(R.id.convert_options_ab_text);
        audioChannelTextView = (TextView)activity.findViewById(R.id.convert_options_ac_text);
        audioRateTextView = (TextView)activity.findViewById(R.id.convert_options_ar_text);
        spinnerAudioBitrate = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_ab_spinner));
        spinnerAudioChannel = new NoInitialOnItemSelectedSpinner((Spinner)activity.findViewById(R.id.convert_options_ac_spinner));
        textVideoSettings = (TextView)activity.findViewById(R.id.convert_options_video_text);
        textAudioSettings = (TextView)activity.findViewById(R.id.convert_options_audio_text);
    }

    /**
     * Builds an adapter directly over the given list, sets it on the spinner and returns it, so
     * the caller can keep it for later notifyDataSetChanged calls.
     */
    private ArrayAdapter<String> setSpinnerAdapter(List<String> data, NoInitialOnItemSelectedSpinner spinner) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return adapter;
    }

    /**
     * Resource-backed variant for fixed string arrays; it returns nothing because those spinners
     * are never refreshed through their adapters.
     */
    private void setSpinnerAdapter(int id, NoInitialOnItemSelectedSpinner spinner) {
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, id, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Each listener sends the selected position straight to the matching options setter, so
     * spinner positions must line up with the index meaning options gives them.
     */
    private void setSpinnerListeners() {
        spinnerProfile.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setProfileIdx(position);
            }
        });
        spinnerRoate.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setRotateIdx(position);
            }
        });
        spinnerContainerFormat.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setContainerIdx(position);
            }
        });
        spinnerVideoCodec.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setVideoCodecPosition(position);
            }
        });
        spinnerVideoFPS.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setVideoFPSIdx(position);
            }
        });
        spinnerVideoRes.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setVideoResIdx(position);
            }
        });
        spinnerVideoBitrate.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setVideoBitrateIdx(position);
            }
        });
        spinnerAudioCodec.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setAudioCodecPosition(position);
            }
        });
        spinnerAudioRate.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setAudioSampleRatePosition(position);
            }
        });
        spinnerAudioMode.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setAudioModeIdx(position);
            }
        });
        spinnerAudioQuality.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setAudioQualityIdx(position);
            }
        });
        spinnerAudioBitrate.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setAudioBitrateIdx(position);
            }
        });
        spinnerAudioChannel.setOnItemSelectedListener(new NoInitialOnItemSelectedSpinner.OnItemSelectedAdapter() {
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
                options.setAudioChannelIdx(position);
            }
        });
    }

    /**
     * Splits total seconds into hours, minutes and seconds, each padded to two digits. Example:
     * 3723 gives 1, then 3723 % 3600 = 123, which gives 2 minutes and 3 seconds, so "01:02:03".
     * Hours are not capped, so 90000 shows "25:00:00".
     */
    private void updateButtonText(Button b, int timeSecs) {
        int hour = timeSecs / 3600;
        timeSecs %= 3600;
        int minute = timeSecs / 60;
        int second = timeSecs % 60;
        b.setText(String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second));
    }

    /**
     * A card is hidden only when none of the given views is VISIBLE; INVISIBLE counts the same as
     * GONE. With no views passed, the card is hidden.
     */
    private void updateCardVisibility(@NonNull CardView card, View... views) {
        boolean allGone = true;
        for (View v : views) {
            if (v.getVisibility() == View.VISIBLE) {
                allGone = false;
                break;
            }
        }
        card.setVisibility(allGone ? View.GONE : View.VISIBLE);
    }

    /**
     * The description card and the top spacer are always set opposite to each other. The card
     * shows only for an index that has a description and, unless overrideDismissal is true, only
     * if the user has not dismissed that profile's card.
     */
    private void updateDescriptionCard(int idx, boolean overrideDismissal) {

        // Relies on profileDescriptionDetails having an entry for every index below
        // profileDescriptions.length.
        if (idx < profileDescriptions.length && (overrideDismissal || !P.getDescriptionCardDismissStatus(appContext, idx))) {
            explainCardView.setVisibility(View.VISIBLE);
            topSpacer.setVisibility(View.GONE);
            descriptionTextView.setText(profileDescriptions[idx]);
            currentProfileDescriptionDetails = profileDescriptionDetails[idx];

        } else {
            explainCardView.setVisibility(View.GONE);
            topSpacer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides a label together with its TextInputLayout; the text is written only when the
     * row is shown, so a hidden field keeps whatever it held before.
     */
    private void updateEditRow(@NonNull TextView tv, @NonNull EditText et,
                               @NonNull TextInputLayout til, final boolean visible,
                               @Nullable String input) {
        tv.setVisibility(visible ? View.VISIBLE : View.GONE);
        til.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // The label was made visible just above, so setText fires the field's TextWatcher,
            // which sees the row as visible and writes the parsed text back into options.
            et.setText(input);
            // Places the cursor after the new text; a null input leaves an empty field with the
            // cursor at 0.
            et.setSelection(input != null ? input.length() : 0);
        }
    }

    /**
     * Variant for fields with no TextInputLayout (resolution width and height), where the EditText
     * itself is shown or hidden.
     */
    private void updateEditRow(@NonNull TextView tv, @NonNull EditText et,
                               final boolean visible,
                               @Nullable String input) {
        tv.setVisibility(visible ? View.VISIBLE : View.GONE);
        et.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            et.setText(input);
            et.setSelection(input != null ? input.length() : 0);
        }
    }

    // -2 hides the row; other negative values keep it shown without changing the selection
    private void updateSpinnerRow(TextView tv, NoInitialOnItemSelectedSpinner sp, int selected) {
        tv.setVisibility(selected != FormatsConstants.NA ? View.VISIBLE : View.GONE);
        if (selected >= 0) {
            sp.setSelection(selected);
        }
        sp.setVisibility(selected != FormatsConstants.NA ? View.VISIBLE: View.GONE);
    }

    /**
     * Adapter-backed variant: any negative selection hides the row. notifyDataSetChanged makes the
     * spinner redraw its items from the adapter's list, which came from options.
     */
    private void updateSpinnerRow(TextView tv, NoInitialOnItemSelectedSpinner sp, ArrayAdapter adapter, int selected) {
        tv.setVisibility(selected >= 0 ? View.VISIBLE : View.GONE);
        if (selected >= 0) {
            sp.setSelection(selected);
            adapter.notifyDataSetChanged();
        }
        sp.setVisibility(selected >= 0 ? View.VISIBLE: View.GONE);
    }


    /**
     * Counts the rows in the current profile cursor; this is 0 while no cursor is set.
     */
    int getProfilesCount() {
        return profileAdapter.getCount();
    }

    /**
     * Copies every visible free-text field into options at once, with the same parsing and
     * defaults as the TextWatchers, so the model matches the screen even if a watcher did not fire
     * for the latest edit.
     */
    void parseOptions() {
        /*input string parse*/
        if (targetSizeTextView.getVisibility() == View.VISIBLE) {
            options.setTargetSize(StringParser.parseFloatSafe(activity, editTargetSize.getText().toString(), 5.0F));
        }

        if (rotateSpecifyTextView.getVisibility() == View.VISIBLE) {
            options.setRotateValue(StringParser.parseFloatSafe(activity, editRotateAngle.getText().toString(), 90.0F));
        }

        if (fpsSpecifyTextView.getVisibility() == View.VISIBLE) {
            // Same hundredths encoding as the FPS watcher: a value of 30 is stored as 3000.
            options.setVideoFPSValue((int)(StringParser.parseFloatSafe(activity, editFPS.getText().toString(), 24.0F) * 100));
        }

        if (resWidthTextView.getVisibility() == View.VISIBLE) {
            options.setVideoResWidth(StringParser.parseIntSafe(activity, editResWidth.getText().toString(), 640));
        }

        if (resHeightTextView.getVisibility() == View.VISIBLE) {
            options.setVideoResHeight(StringParser.parseIntSafe(activity, editResHeight.getText().toString(), 480));
        }
        if (vbSpecifyTextView.getVisibility() == View.VISIBLE) {
            options.setVideoBitrate(StringParser.parseIntSafe(activity, editVideoBitrate.getText().toString(), VideoBitrate.INIT_BITRATE_SPECIFY_VALUE));
        }
    }

    /**
     * Passes a click to the profile spinner so the user can pick another profile.
     */
    public void showChangeProfileUI() {
        spinnerProfile.performClick();
    }

    /**
     * Forces the current profile's description card to show, even if the user dismissed it before.
     */
    public void showTutorial() {
        updateDescriptionCard(options.getProfileIdx(), true);
    }

    /**
     * Expects notifications only from this controller's own options instance; any other observable
     * fails the assertion before a redraw happens.
     */
    @Override
    public void update(Observable observable, Object data) {
        Assertion.assertTrue(observable == options);
        updateOptions();
    }

    /**
     * Redraws the whole screen from options. For each card, its rows are updated first, and only
     * then does updateCardVisibility read the labels' visibility to decide whether the card shows.
     */
    void updateOptions() {
        L.d(this, "setProfile " + options.profile.name, Globals.getInstance(appContext).printWriter);

        int profileIdx = options.getProfileIdx();

        // Syncs the profile spinner and its description card first; the dismissal state is
        // respected here because override is false.
        spinnerProfile.setSelection(profileIdx);
        updateDescriptionCard(profileIdx, false);


        updateSpinnerRow(rotateTextView, spinnerRoate, options.getRotateIdx());
        // The custom-angle field shows only when the rotation index is Rotation.IDX_SPECIFY.
        updateEditRow(rotateSpecifyTextView, editRotateAngle, rotateSpecifyEditLayout,
                options.getRotateIdx() == Rotation.IDX_SPECIFY, String.valueOf(options.getRotateValue()));
        // The target-size row shows when either the profile's record id or its parent profile id
        // is 2.
        updateEditRow(targetSizeTextView, editTargetSize, targetSizeEditLayout,
                options.getProfileRecordId() == 2 || options.getParentProfileId() == 2,
                String.valueOf(options.getTargetSize()));
        updateSpinnerRow(containerFormatTextView, spinnerContainerFormat, containerAdapter, options.getContainerIdx());
        updateCardVisibility(basicCardView, rotateTextView, targetSizeTextView, containerFormatTextView);

        // A start or end time equal to FormatsConstants.NA hides that row; the button text is
        // updated only when the value is present.
        startTimeTextView.setVisibility(options.getStartTimeSecs() != FormatsConstants.NA ? View.VISIBLE: View.GONE);
        buttonStime.setVisibility(options.getStartTimeSecs() != FormatsConstants.NA ? View.VISIBLE: View.GONE);
        if (options.getStartTimeSecs() != FormatsConstants.NA) {
            updateButtonText(buttonStime, options.getStartTimeSecs());
        }
        endTimeTextView.setVisibility(options.getEndTimeSecs() != FormatsConstants.NA ? View.VISIBLE: View.GONE);
        buttonEtime.setVisibility(options.getEndTimeSecs() != FormatsConstants.NA ? View.VISIBLE: View.GONE);
        // 0 is checked before NA, so an end time of 0 shows the default end-time label rather than
        // "00:00:00".
        if (options.getEndTimeSecs() == 0) {
            buttonEtime.setText(activity.getResources().getString(R.string.convert_dialog_end_time_def));
        } else if (options.getEndTimeSecs() != FormatsConstants.NA) {
            updateButtonText(buttonEtime, options.getEndTimeSecs());
        }
        updateCardVisibility(trimCardView, startTimeTextView, endTimeTextView);

        updateSpinnerRow(videoCodecTextView, spinnerVideoCodec, videoCodecAdapter, options.getVideoCodecPosition());
        updateSpinnerRow(videoFpsTextView, spinnerVideoFPS, options.getVideoFPSIdx());
        // Turns the stored hundredths back into text with two decimals: 2997 gives "29.97".
        updateEditRow(fpsSpecifyTextView, editFPS, fpsSpecifyLayout, options.getVideoFPSIdx() == FrameRate.IDX_SPECIFY,
                String.format(Locale.US, "%.2f", options.getVideoFPSValue() * 1.f / 100));

        updateSpinnerRow(videoResTextView, spinnerVideoRes, options.getVideoResIdx());
        // Width and height are shown or hidden together, both only when the resolution index is
        // Resolution.IDX_SPECIFY.
        updateEditRow(resWidthTextView, editResWidth, options.getVideoResIdx() == Resolution.IDX_SPECIFY,
                String.valueOf(options.getVideoResWidth()));
        updateEditRow(resHeightTextView, editResHeight, options.getVideoResIdx() == Resolution.IDX_SPECIFY,
                String.valueOf(options.getVideoResHeight()));
        updateSpinnerRow(videoBitrateTextView, spinnerVideoBitrate, options.getVideoBitrateIdx());
        // The custom bitrate field shows only when the bitrate spinner index is 1.
        updateEditRow(vbSpecifyTextView, editVideoBitrate, vbSpecifyLayout, options.getVideoBitrateIdx() == 1,
                String.valueOf(options.getVideoBitrate()));
        // The video card stays visible if any of its four spinner labels is visible; the
        // specify-field labels are not included in the check.
        updateCardVisibility(videoSettingCardView, videoBitrateTextView, videoResTextView, videoFpsTextView, videoCodecTextView);

        updateSpinnerRow(audioCodecTextView, spinnerAudioCodec, audioCodecAdapter, options.getAudioCodecPosition());
        updateSpinnerRow(audioRateTextView, spinnerAudioRate, audioSampleRateAdapter, options.getAudioSampleRatePosition());
        updateSpinnerRow(audioModeTextView, spinnerAudioMode, options.getAudioModeIdx());
        updateSpinnerRow(audioQualityTextView, spinnerAudioQuality, options.getAudioQualityIdx());
        updateSpinnerRow(audioBitrateTextView, spinnerAudioBitrate, options.getAudioBitrateIdx());
        updateSpinnerRow(audioChannelTextView, spinnerAudioChannel, options.getAudioChannelIdx());
        // The audio card hides only when all six audio labels are hidden.
        updateCardVisibility(audioSettingCardView, audioModeTextView, audioCodecTextView, audioQualityTextView,
                audioRateTextView, audioBitrateTextView, audioChannelTextView);
    }

    /**
     * swapCursor hands back the previous cursor without closing it, so the caller still owns and
     * must close the old cursor.
     */
    void updateProfilesCursor(Cursor c) {
        profileAdapter.swapCursor(c);
    }
}
