/*
 * Wraps an Android Spinner so that the first onItemSelected callback after a listener or new
 * adapter is attached never reaches the subclass's onSpinnerItemSelected. Both setters arm a
 * one-shot flag on the OnItemSelectedAdapter, and its onItemSelected consumes that flag instead of
 * forwarding the call.
 */
package roman10.media.converterv2.options.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * A spinner wrapper that will ignore the first onItemSelected call after setAdapter() or
 * setOnItemSelectedListener() call.
 */
public class NoInitialOnItemSelectedSpinner {
    private final Spinner spinner;
    private OnItemSelectedAdapter listener;

    public NoInitialOnItemSelectedSpinner(Spinner spinner) {
        this.spinner = spinner;
    }

    public void setAdapter(SpinnerAdapter adapter) {
        // With no listener yet there is nothing to arm; attaching one later arms the flag anyway.
        if (listener != null) {
            listener.setSuppressOnItemSelected();
        }
        spinner.setAdapter(adapter);
    }

    public void setOnItemSelectedListener(OnItemSelectedAdapter listener) {
        this.listener = listener;
        listener.setSuppressOnItemSelected();
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Does not arm the flag, so this selection is forwarded unless an earlier flag is still
     * pending.
     */
    public void setSelection(int position) {
        spinner.setSelection(position);
    }

    public void performClick() {
        spinner.performClick();
    }

    public void setVisibility(int visibility) {
        spinner.setVisibility(visibility);
    }

    public static abstract class OnItemSelectedAdapter implements AdapterView.OnItemSelectedListener {
        /**
         * Cleared by the next onItemSelected; if no callback arrives, it stays set and swallows
         * the next real selection.
         */
        private boolean suppressOnItemSelected;
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (suppressOnItemSelected) {
                suppressOnItemSelected = false;
                return;
            }
            onSpinnerItemSelected(parent, view, position, id);
        }

        public abstract void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id);

        public void setSuppressOnItemSelected() {
            suppressOnItemSelected = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }
}
