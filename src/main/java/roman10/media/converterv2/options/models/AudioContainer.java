/*
 * Audio-only container choice. It supplies the audio container names from resources and lets only
 * M4A through without premium. It maps the selected index to a default audio codec index and gives
 * no video codec.
 */
package roman10.media.converterv2.options.models;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.R;

public class AudioContainer extends Container {
	public static final int IDX_M4A = 0;
	public static final int IDX_MP4 = 1;
	public static final int IDX_MP3 = 2;
	public static final int IDX_WAV = 3;
	public static final int IDX_WMA = 4;
	public static final int IDX_MKA = 5;
	public static final int IDX_ASF = 6;
	public static final int IDX_OGG = 7;
	public static final int IDX_FLAC = 8;

	private final Context context;
	public AudioContainer(Context context, int containerIdx) {
		super(containerIdx);
		this.context = context;
	}

	@Override
	public List<String> getContainerList(boolean showProMark) {
		// The resource array is picked by showProMark, and the returned list cannot be modified.
		return Collections.unmodifiableList(Arrays.asList(context.getResources().getStringArray(showProMark ? R.array.options_audio_containers_with_pro_mark : R.array.options_audio_containers)));
	}


	@Override
	public boolean requirePremium(int containerIdx) {
		// This checks the candidate index passed in, not the current one, so every index other
		// than IDX_M4A needs premium, including out-of-range ones.
		return containerIdx != IDX_M4A;
	}

	// returns an index into the audio codec list
	@Override
	public int getDefaultAudioCodec() {
		// Several containers share a default, e.g. IDX_MKA (5) gives 1, the same as M4A. An
		// unknown index such as NA (-2) hits the assertion and falls back to 1.
		switch (containerIdx) {
			case IDX_M4A:
			case IDX_MP4:
			case IDX_MKA:
				return 1;
			case IDX_MP3:
				return 0;
			case IDX_WAV:
				return 2;
			case IDX_WMA:
			case IDX_ASF:
				return 4;
			case IDX_OGG:
				return 6;
			case IDX_FLAC:
				return 7;
			default:
				Assertion.shouldNeverReachHere();
				return 1;
		}
	}

	// audio-only containers have no video codec
	@Override
	public int getDefaultVideoCodec(boolean reduceSize) {
		return FormatsConstants.NA;
	}

}
