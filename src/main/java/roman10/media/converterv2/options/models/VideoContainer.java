/*
 * Video container choice. It supplies the video container names from resources and treats indices
 * from IDX_PREMIUM_START up as premium. It maps the selected index to default audio and video
 * codec indices. Only the video default depends on a reduceSize flag.
 */
package roman10.media.converterv2.options.models;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.R;

public class VideoContainer extends Container {
	/**
	 * Indices 0 and 1 (3GP and MP4) are free, and IDX_AVI (2) is the first premium one.
	 */
	public static final int IDX_PREMIUM_START = 2;
	public static final int IDX_3GP = 0;
	public static final int IDX_MP4 = 1;
	public static final int IDX_AVI = 2;
	public static final int IDX_VOB = 3;
	public static final int IDX_MPG = 4;
	public static final int IDX_FLV = 5;
	public static final int IDX_WMV = 6;
	public static final int IDX_MOV = 7;
	public static final int IDX_MKV = 8;
	public static final int IDX_ASF = 9;
	public static final int IDX_M2TS = 10;
	public static final int IDX_MTS = 11;
	public static final int IDX_TS = 12;
	public static final int IDX_WEBM = 13;
	private final Context context;

	public VideoContainer(Context context, int containerIdx) {
		super(containerIdx);
		this.context = context;
	}
	@Override
	public List<String> getContainerList(boolean showProMark) {
		return Collections.unmodifiableList(Arrays.asList(context.getResources().getStringArray(showProMark ? R.array.options_video_containers_with_pro_mark : R.array.options_video_containers)));
	}

	@Override
	public boolean requirePremium(int containerIdx) {
		// This checks the candidate index, not the current one, so a negative index such as NA
		// counts as free.
		return containerIdx >= IDX_PREMIUM_START;
	}

	// returns an index into the audio codec list
	@Override
	public int getDefaultAudioCodec() {
		// An unknown index such as NA hits the assertion and falls back to 1.
		switch (containerIdx) {
			case IDX_3GP:
			case IDX_MP4:
			case IDX_AVI:
			case IDX_FLV:
			case IDX_WMV:
			case IDX_MOV:
			case IDX_MKV:
			case IDX_ASF:
			case IDX_M2TS:
			case IDX_MTS:
			case IDX_TS:
				return 1;
			case IDX_VOB:
			case IDX_MPG:
				return 3;
			case IDX_WEBM:
				return 6;
			default:
				Assertion.shouldNeverReachHere();
				return 1;
		}
	}

	// returns an index into the video codec list
	@Override
	public int getDefaultVideoCodec(boolean reduceSize) {
		// reduceSize matters only for 3GP, MP4, AVI, MOV and MKV, e.g. MP4 gives 0 when true and 1
		// when false. All other containers ignore the flag, and an unknown index asserts and falls
		// back to 1.
		switch (containerIdx) {
			case IDX_3GP:
			case IDX_MP4:
			case IDX_AVI:
			case IDX_MOV:
			case IDX_MKV:
				return reduceSize ? 0 : 1;
			case IDX_VOB:
			case IDX_M2TS:
			case IDX_MTS:
			case IDX_TS:
				return 2;
			case IDX_MPG:
				return 3;
			case IDX_FLV:
				return 0;
			case IDX_WMV:
			case IDX_ASF:
				return 6;
			case IDX_WEBM:
				return 7;
			default:
				Assertion.shouldNeverReachHere();
				return 1;
		}
	}

}
