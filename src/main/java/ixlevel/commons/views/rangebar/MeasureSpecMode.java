/*
 * Maps each of the three View.MeasureSpec modes to an enum constant holding the platform's int
 * mode value.
 */
package ixlevel.commons.views.rangebar;

import android.view.View;

public enum MeasureSpecMode {

	AT_MOST(View.MeasureSpec.AT_MOST),

	EXACTLY(View.MeasureSpec.EXACTLY),

	UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

	private final int mModeValue;

	private MeasureSpecMode(int modeValue) {
		mModeValue = modeValue;
	}


	/**
	 * Extracts the mode bits from a packed spec and scans the constants for a matching value,
	 * returning null when none matches.
	 */
	public static MeasureSpecMode getMode(int measureSpec) {
		int specModeValue = View.MeasureSpec.getMode(measureSpec);
		for (MeasureSpecMode currSpecMode : MeasureSpecMode.values()) {
			int currModeValue = currSpecMode.getModeValue();
			if (currModeValue == specModeValue) {
				return currSpecMode;
			}
		}

		/** No MeasureSpecMode value found for this measureSpec */
		return null;
	}

	public int getModeValue() {
		return mModeValue;
	}
}
