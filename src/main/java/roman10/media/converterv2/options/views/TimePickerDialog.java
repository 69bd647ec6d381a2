/*
 * AlertDialog with three NumberPickers for hours (0 to 99) and for minutes and seconds (0 to 59
 * each), joined by colon labels, plus OK and Cancel buttons. The dialog is its own button
 * listener. OK reads the pickers and reports both the three numbers and a zero-padded "HH:MM:SS"
 * string to OnTimeSetListener, while Cancel reports nothing.
 */
package roman10.media.converterv2.options.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

import roman10.media.converterv2.R;

/**
 * A dialog to pick a time as hours, minutes and seconds.
 */
public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    /**
     * Upper bound of the hour picker, so hours are not limited to a clock day's 23.
     */
    private static final int MAX_HOURS = 99;

    private final OnTimeSetListener listener;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;

    public TimePickerDialog(Context context, @StringRes int title, OnTimeSetListener listener,
                            int hourOfDay, int minute, int second) {
        super(context);
        this.listener = listener;
        setTitle(title);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // Children are added in screen order: hours, colon, minutes, colon, seconds.
        hourPicker = addPicker(layout, MAX_HOURS, hourOfDay);
        addSeparator(layout);
        minutePicker = addPicker(layout, 59, minute);
        addSeparator(layout);
        secondPicker = addPicker(layout, 59, second);
        setView(layout);

        setButton(BUTTON_POSITIVE, context.getString(R.string.button_ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.button_cancel), this);
    }

    /**
     * Start values are clamped into range, so 120 becomes 99 and -5 becomes 0. The formatter shows
     * two digits, so 7 is displayed as "07".
     */
    private static NumberPicker addPicker(LinearLayout layout, int maxValue, int value) {
        NumberPicker picker = new NumberPicker(layout.getContext());
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        });
        picker.setValue(Math.max(0, Math.min(value, maxValue)));
        layout.addView(picker);
        return picker;
    }

    private static void addSeparator(LinearLayout layout) {
        TextView separator = new TextView(layout.getContext());
        separator.setText(":");
        layout.addView(separator);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel, or a null listener, does nothing here.
        if (which == BUTTON_POSITIVE && listener != null) {
            // commit any value typed into a picker
            hourPicker.clearFocus();
            minutePicker.clearFocus();
            secondPicker.clearFocus();
            // Read only after all three clearFocus calls, so a number still being typed is
            // included.
            int hourOfDay = hourPicker.getValue();
            int minute = minutePicker.getValue();
            int second = secondPicker.getValue();
            listener.onTimeSet(hourOfDay, minute, second,
                    String.format(Locale.US, "%02d:%02d:%02d", hourOfDay, minute, second));
        }
    }

    /**
     * Receives the picked time both as numbers and as the "HH:MM:SS" string, for example 1, 5, 9
     * and "01:05:09".
     */
    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute, int second, String time);
    }
}
