/*
 * Click handler that reads the time shown on a button and opens a TimePickerDialog preset to it,
 * with the given title resource. The chosen time goes only to the given listener; this class never
 * writes to the button, so any new text on it is up to the listener.
 */
package roman10.media.converterv2.options.controllers;

import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;

import roman10.media.converterv2.options.views.TimePickerDialog;

/**
 * Opens a TimePickerDialog filled with the "HH:MM:SS" time shown on the button.
 */
public class TimeButtonClickListener implements View.OnClickListener {
    private final Button button;
    @StringRes
    private final int title;
    private final TimePickerDialog.OnTimeSetListener listener;

    public TimeButtonClickListener(Button button, @StringRes int title,
                                   TimePickerDialog.OnTimeSetListener listener) {
        this.button = button;
        this.title = title;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // a text other than HH:MM:SS (e.g. "to the end") starts the picker at 00:00:00
        int[] time = new int[3];
        String[] parts = button.getText().toString().split(":");
        // Only exactly three colon-separated parts are parsed, so "1:30" also opens at 00:00:00.
        if (parts.length == 3) {
            try {
                for (int i = 0; i < 3; i++) {
                    time[i] = Integer.parseInt(parts[i].trim());
                }
            } catch (NumberFormatException e) {
                // Any part that is not a number resets all three fields, so "01:xx:05" opens at
                // 00:00:00 rather than a half-parsed 01:00:00.
                time = new int[3];
            }
        }
        new TimePickerDialog(v.getContext(), title, listener, time[0], time[1], time[2]).show();
    }
}
