/*
 * Holds the conversion settings being edited and notifies observers when they change. A profile
 * row picked from a cursor seeds the fields: setProfileIdx selects the audio or video container,
 * passes it to both configs, then copies each stored value into AudioConfig and VideoConfig. Most
 * setters delegate to those configs, refuse premium choices through the Callback unless allowPro
 * is set, and notify only when a value actually changed. getAsProfile folds the edited state back
 * into a ConversionProfile. setProfileCursor must supply a cursor before setProfileIdx is used,
 * and getters that read the profile need one loaded first.
 */
package roman10.media.converterv2.options.models;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.R;
import roman10.media.converterv2.options.models.audio.AudioConfig;
import roman10.media.converterv2.options.models.video.VideoConfig;
import roman10.model.ConversionProfile;
import roman10.model.ConversionProfileBuilder;
import roman10.model.TimeRange;
import roman10.utils.C;

public class ConvertOptions extends Observable {
	private float targetSize;
	/**
	 * Always one of the two containers below: the constructor starts with the video one, and
	 * setProfileIdx picks by whether the profile is audio-only.
	 */
	private Container container;
	private final VideoContainer videoContainer;
	private final AudioContainer audioContainer;
	/**
	 * Replaced with the profile's range on each profile load. The boolean from setStart/setEnd
	 * decides whether observers are notified.
	 */
	private TimeRange timeRangeSecs;
	@Deprecated
	private final List<CharSequence> saveToFolderList;
	private final AudioConfig audioConfig;
	private final VideoConfig videoConfig;
	@Deprecated
	private int saveToIdx;
	private int profileIdx;
	public ConversionProfile profile;
	private Cursor profileCursor;
	/**
	 * Mutable backing list, handed out read-only by getContainerList and refreshed by
	 * maybeUpdateContainerList.
	 */
	private final List<String> containerList;
	private boolean showProMark;
	/**
	 * When false, premium containers, profile types, frame rates and resolutions are refused
	 * through callback.onPremiumOptionNotAvailable.
	 */
	private boolean allowPro;
	private final Callback callback;

	/**
	 * Every value starts as NA with the video container active, so profile-based getters have
	 * nothing to read until a cursor and profile index are supplied.
	 */
	public ConvertOptions(Context context, Callback callback) {
		this.callback = callback;
		targetSize = FormatsConstants.NA;
		videoContainer = new VideoContainer(context, FormatsConstants.NA);
		audioContainer = new AudioContainer(context, FormatsConstants.NA);
		container = videoContainer;
		timeRangeSecs = TimeRange.create(FormatsConstants.NA, FormatsConstants.NA);
		audioConfig = new AudioConfig(context, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA);
		videoConfig = new VideoConfig(context, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA, FormatsConstants.NA);
		saveToIdx = FormatsConstants.NA;
		profileIdx = FormatsConstants.NA;
		saveToFolderList = new ArrayList<>();
		saveToFolderList.add(context.getString(R.string.convert_dialog_save_to_browse));
		containerList = new ArrayList<>();
	}

	/**
	 * The list is replaced only when the new one has a different length, e.g. when a profile load
	 * switches between video and audio lists of unequal size.
	 */
	private void maybeUpdateContainerList() {
		List<String> newList = container.getContainerList(showProMark);
		if (newList.size() != containerList.size()) {
			containerList.clear();
			containerList.addAll(newList);
		}
	}
	public void addPath(String path) {
		saveToFolderList.add(path);
	}

	/**
	 * Name, ids and type come from the loaded profile; everything else comes from the current
	 * edited state. It needs a loaded profile and a saveToIdx inside saveToFolderList, e.g. 1
	 * after a profile load.
	 */
	public ConversionProfile getAsProfile() {
		Assertion.checkNotNull(profile);
        return new ConversionProfileBuilder()
                .setName(profile.name)
                .setProfileId(profile.profileId)
                .setParentProfileId(profile.parentProfileId)
                .setTargetSize(targetSize)
                .setContainerIdx(container.getContainerIdx())
                .setStartTimeSecs(timeRangeSecs.getStart())
                .setEndTimeSecs(timeRangeSecs.getEnd())
                .setType(profile.type)
                .setSaveToPath(saveToFolderList.get(saveToIdx).toString())
				.setRotateIdx(videoConfig.getRotateIdx())
				.setRotateValue(videoConfig.getRotateValue())
				.setVideoCodecIdx(videoConfig.getVideoCodecIdx())
				.setVideoFPSIdx(videoConfig.getVideoFPSIdx())
				.setVideoFPSValue(videoConfig.getVideoFPSValue())
				.setVideoResIdx(videoConfig.getVideoResIdx())
				.setVideoResWidth(videoConfig.getVideoResWidth())
				.setVideoResHeight(videoConfig.getVideoResHeight())
				.setVideoBitrateIdx(videoConfig.getVideoBitrateIdx())
				.setVideoBitrate(videoConfig.getVideoBitrate())
				.setAudioCodecIdx(audioConfig.getAudioCodecIdx())
				.setAudioModeIdx(audioConfig.getAudioModeIdx())
				.setAudioQualityIdx(audioConfig.getAudioQualityIdx())
				.setAudioSampleRateIdx(audioConfig.getAudioSampleRateIdx())
				.setAudioSampleRate(audioConfig.getAudioSampleRate())
				.setAudioBitrateIdx(audioConfig.getAudioBitrateIdx())
				.setAudioBitrate(audioConfig.getAudioBitrate())
				.setAudioChannelIdx(audioConfig.getAudioChannelIdx())
				.createConversionProfile();
	}

	public int getAudioBitrate() {
		return audioConfig.getAudioBitrate();
	}

	public int getAudioBitrateIdx() {
		return audioConfig.getAudioBitrateIdx();
	}

	public int getAudioChannelIdx() {
		return audioConfig.getAudioChannelIdx();
	}

	public List<String> getAudioCodecList() {
		return audioConfig.getAudioCodecList();
	}

	public int getAudioCodecPosition() {
		// Passes the active container so the position is resolved against it.
		return audioConfig.getAudioCodecPosition(container);
	}

	public int getAudioModeIdx() {
		return audioConfig.getAudioModeIdx();
	}

	public int getAudioQualityIdx() {
		return audioConfig.getAudioQualityIdx();
	}

	public int getAudioSampleRate() {
		return audioConfig.getAudioSampleRate();
	}

	public List<String> getAudioSampleRateList() {
		return audioConfig.getAudioSampleRateList();
	}

	public int getAudioSampleRatePosition() {
		return audioConfig.getAudioSampleRatePosition();
	}

	public int getContainerIdx() {
		return container.getContainerIdx();
	}

	public List<String> getContainerList() {
		// This is a view, not a copy, so it reflects later in-place refreshes of containerList.
		return Collections.unmodifiableList(containerList);
	}

	public int getEndTimeSecs() {
		return timeRangeSecs.getEnd();
	}

	public int getParentProfileId() {
		// Reads the loaded profile, so it throws NullPointerException before the first profile
		// load.
		return profile.parentProfileId;
	}

	public int getProfileIdx() {
		return profileIdx;
	}

	public String getProfileName() {
		return profile.name;
	}

	public int getProfileRecordId() {
		return profile.getRecordId();
	}

	public int getRotateIdx() {
		return videoConfig.getRotateIdx();
	}

	public float getRotateValue() {
		return videoConfig.getRotateValue();
	}

	public List<CharSequence> getSaveToFolderList() {
		return Collections.unmodifiableList(saveToFolderList);
	}

	@Deprecated
	public int getSaveToIdx() {
		return saveToIdx;
	}

	public CharSequence getSaveToPath() {
		// saveToIdx is NA (-2) until a profile is loaded, which is not a valid list index.
		return saveToFolderList.get(saveToIdx);
	}

	public int getStartTimeSecs() {
		return timeRangeSecs.getStart();
	}

	public float getTargetSize() {
		return targetSize;
	}

	public int getVideoBitrate() {
		return videoConfig.getVideoBitrate();
	}

	public int getVideoBitrateIdx() {
		return videoConfig.getVideoBitrateIdx();
	}

	public List<String> getVideoCodecList() {
		return videoConfig.getVideoCodecList();
	}

	public int getVideoCodecPosition() {
		// Audio-only containers have no video codec, so NA is returned without asking VideoConfig.
		return container == audioContainer ? FormatsConstants.NA : videoConfig.getVideoCodecPosition(container.getContainerIdx());
	}

	public int getVideoFPSIdx() {
		return videoConfig.getVideoFPSIdx();
	}

	public int getVideoFPSValue() {
		return videoConfig.getVideoFPSValue();
	}

	public int getVideoResHeight() {
		return videoConfig.getVideoResHeight();
	}

	public int getVideoResIdx() {
		return videoConfig.getVideoResIdx();
	}

	public int getVideoResWidth() {
		return videoConfig.getVideoResWidth();
	}

	public boolean isPreset() {
		return profile.type == 0;
	}
	public void setAllowPro(boolean allowPro) {
		this.allowPro = allowPro;
	}

	public void setAudioBitrateIdx(int bitrateIdx) {
		if (audioConfig.maybeUpdateAudioBitrateIdx(bitrateIdx)) {
			setChangedAndNotify();
		}
	}

	public void setAudioChannelIdx(int channelIdx) {
		if (audioConfig.maybeUpdateAudioChannelIdx(channelIdx)) {
			setChangedAndNotify();
		}
	}

	public void setAudioCodecPosition(int codecPosition) {
		if (audioConfig.maybeUpdateAudioCodecIdx(profile, container, codecPosition)) {
			setChangedAndNotify();
		}
	}

	public void setAudioModeIdx(int modeIdx) {
		if (audioConfig.maybeUpdateAudioMode(modeIdx, profile)) {
			setChangedAndNotify();
		}
	}

	public void setAudioQualityIdx(int qualityIdx) {
		if (audioConfig.maybeUpdateAudioQuality(qualityIdx)) {
			setChangedAndNotify();
		}
	}

	public void setAudioSampleRatePosition(int sampleRatePosition) {
		audioConfig.maybeUpdateAudioSampleRateIdx(sampleRatePosition);
	}

	/**
	 * Only the index on the active container changes, so this never switches between the audio and
	 * video containers; setProfileIdx alone does that. A repeated index is ignored. A premium
	 * index without allowPro triggers the callback and leaves all state unchanged.
	 */
	public void setContainerIdx(int containerIdx) {
		if (container.getContainerIdx() == containerIdx) {
			return;
		}
		if (!allowPro) {
			if (container.requirePremium(containerIdx)) {
				this.callback.onPremiumOptionNotAvailable();
				return;
			}
		}
		container.setContainerIdx(containerIdx);
		// Both configs learn of the new index before observers are notified.
		videoConfig.onContainerUpdated(profile, container);
		audioConfig.onContainerUpdated(profile, container);
		setChangedAndNotify();
	}

	public void setEndTimeSecs(int endTimeSecs) {
		if (timeRangeSecs.setEnd(endTimeSecs)) {
			setChangedAndNotify();
		}
	}

	/**
	 * An identical cursor is ignored. A new non-null cursor reapplies profileIdx: the first time
	 * it is NA (-2), which is out of range, so row 0 loads. Later, an index still in range equals
	 * this.profileIdx, so setProfileIdx returns without reloading.
	 */
	public void setProfileCursor(Cursor profileCursor) {
		if (this.profileCursor == profileCursor) {
			return;
		}
		this.profileCursor = profileCursor;
		if (this.profileCursor != null) {
			setProfileIdx(profileIdx);
		}
	}

	public void setProfileIdx(int profileIdx) {
		// Any out-of-range index falls back to row 0, e.g. -2, or 5 with a 3-row cursor.
		if (profileIdx < 0 || profileIdx >= profileCursor.getCount()) {
			profileIdx = 0;
		}
		if (this.profileIdx == profileIdx) {
			return;
		}

		Assertion.assertTrue(this.profileCursor != null);
		this.profileCursor.moveToPosition(profileIdx);

		// Column 0 is read as the profile type before anything is committed, so a refused row
		// leaves all fields untouched.
		int type = profileCursor.getInt(0);
		// Types 2, 3 and 4999 need premium. The cursor is moved back so its position keeps
		// matching this.profileIdx.
		if (!allowPro && (type == 2 || type == 3 || type == 4999)) {
			// switch back to the original profile and prompt the user to upgrade
			this.profileCursor.moveToPosition(this.profileIdx);
			this.callback.onPremiumOptionNotAvailable();
			return;
		}

		this.profileIdx = profileIdx;

		// From here the row is committed and parsed from the cursor's current position.
		profile = ConversionProfile.createFromCursor(this.profileCursor);
		this.targetSize = profile.targetSize;
		this.container = profile.isAudioOnlyProfile() ? audioContainer : videoContainer;
		this.container.setContainerIdx(profile.containerIdx);

		// Both configs are told of the container first, and the profile's stored values are set
		// after, so those setters write last.
		videoConfig.onContainerUpdated(profile, container);
		audioConfig.onContainerUpdated(profile, container);
		maybeUpdateContainerList();

		this.timeRangeSecs = profile.timeRange;

		videoConfig.setVideoCodecIdx(profile.videoCodecIdx);
		videoConfig.setVideoFPSIdx(profile.videoFPSIdx);
		videoConfig.setVideoFPSValue(profile.videoFPSValue);
		videoConfig.setVideoResIdx(profile.videoResIdx);
		videoConfig.setVideoResWidth(profile.videoResWidth);
		videoConfig.setVideoResHeight(profile.videoResHeight);
		videoConfig.setVideoBitrateIdx(profile.videoBitrateIdx);
		videoConfig.setVideoBitrate(profile.videoBitrate);

		videoConfig.setRotationIdx(profile.rotateIdx);
		videoConfig.setRotationValue(profile.rotateValue);

		audioConfig.setAudioCodecIdx(profile.audioCodecIdx);
		audioConfig.setAudioModeIdx(profile.audioModeIdx);
		audioConfig.setQualityIdx(profile.audioQualityIdx);
		audioConfig.setAudioSampleRateIdx(profile.audioSampleRateIdx);
		audioConfig.setAudioSampleRate(profile.audioSampleRate);
		audioConfig.setAudioBitrateIdx(profile.audioBitrateIdx);
		audioConfig.setAudioBitrate(profile.audioBitrate);
		audioConfig.setAudioChannelIdx(profile.audioChannelIdx);

		// Entry 1 tracks the current profile's path: it is added on the first load, when only the
		// browse entry exists, and overwritten on later loads.
		if (this.saveToFolderList.size() == 1) {
			this.saveToFolderList.add(profile.saveToPath);
		} else {
			this.saveToFolderList.set(1, profile.saveToPath);
		}
		// An entry already above 0 is kept; NA or the browse entry selects the profile path, e.g.
		// -2 becomes 1 and 3 stays 3.
		this.saveToIdx = saveToIdx > 0 ? saveToIdx : 1;
		setChangedAndNotify();
	}

	public void setRotateIdx(int rotateIdx) {
		if(videoConfig.maybeUpdateRotationIdx(rotateIdx)) {
			setChangedAndNotify();
		}
	}

	public void setRotateValue(float rotateValue) {
		videoConfig.setRotationValue(rotateValue);
	}

	@Deprecated
	public void setSaveToIdx(int saveToIdx) {
		if (this.saveToIdx == saveToIdx) {
			return;
		}
		this.saveToIdx = saveToIdx;
		setChangedAndNotify();
	}

	public void setShowProMark(boolean showProMark) {
		this.showProMark = showProMark;
	}

	public void setStartTimeSecs(int startTimeSecs) {
		if (timeRangeSecs.setStart(startTimeSecs)) {
			setChangedAndNotify();
		}
	}

	public void setTargetSize(float targetSize) {
		// Float.compare, unlike ==, treats NaN as equal to NaN and 0.0f as different from -0.0f.
		if (Float.compare(this.targetSize, targetSize) == 0) {
			return;
		}
		this.targetSize = targetSize;
	}

	public void setVideoBitrate(int bitrate) {
		videoConfig.setVideoBitrate(bitrate);
	}

	public void setVideoBitrateIdx(int bitrateIdx) {
		if (videoConfig.maybeUpdateVideoBitrateIdx(bitrateIdx)) {
			setChangedAndNotify();
		}
	}

	public void setVideoCodecPosition(int codecPosition) {
		// Only valid while the video container is active, because the codec position is resolved
		// against its index.
		Assertion.assertTrue(container == videoContainer);
		if (videoConfig.maybeUpdateVideoCodecIdx(container.getContainerIdx(), codecPosition)) {
			setChangedAndNotify();
		}
	}

	public void setVideoFPSIdx(int fpsIdx) {
		// A refused premium frame rate leaves the stored value as it was.
		if (!allowPro) {
			if (videoConfig.isFpsRequirePremium(fpsIdx)) {
				this.callback.onPremiumOptionNotAvailable();
				return;
			}
		}
		if(videoConfig.maybeUpdateVideoFPSIdx(fpsIdx)) {
			setChangedAndNotify();
		}
	}

	public void setVideoFPSValue(int fpsValue) {
		videoConfig.setVideoFPSValue(fpsValue);
	}

	public void setVideoResHeight(int height) {
		videoConfig.setVideoResHeight(height);
	}

	public void setVideoResIdx(int resIdx) {
		// Same premium gate as setVideoFPSIdx, using the resolution rule.
		if (!allowPro) {
			if (videoConfig.isVideoResRequirePremium(resIdx)) {
				this.callback.onPremiumOptionNotAvailable();
				return;
			}
		}
		if (videoConfig.maybeUpdateResolutionIdx(resIdx)) {
			setChangedAndNotify();
		}
	}

	public void setVideoResWidth(int width) {
		videoConfig.setVideoResWidth(width);
	}

	@Override
	public String toString() {
		// Reads profile fields and getSaveToPath, so it needs a loaded profile and a valid
		// saveToIdx.
		StringBuilder result = new StringBuilder();
		result.append("profile id: ").append(profile.profileId).append(C.LINE_SEPARATOR)
				.append("profile name: ").append(profile.name).append(C.LINE_SEPARATOR)
				.append("target size: ").append(getTargetSize()).append(C.LINE_SEPARATOR)
				.append("container index: ").append(getContainerIdx()).append(C.LINE_SEPARATOR)
				.append("start time: ").append(getStartTimeSecs()).append(C.LINE_SEPARATOR)
				.append("end time: ").append(getEndTimeSecs()).append(C.LINE_SEPARATOR)
				.append("rotate index: ").append(getRotateIdx()).append(C.LINE_SEPARATOR)
				.append("rotate value: ").append(getRotateValue()).append(C.LINE_SEPARATOR)
				.append("codec index: ").append(videoConfig.getVideoCodecIdx()).append(C.LINE_SEPARATOR)
				.append("fps index: ").append(getVideoFPSIdx()).append(C.LINE_SEPARATOR)
				.append("fps value: ").append(getVideoFPSValue()).append(C.LINE_SEPARATOR)
				.append("res index: ").append(getVideoResIdx()).append(C.LINE_SEPARATOR)
				.append("width value: ").append(getVideoResWidth()).append(C.LINE_SEPARATOR)
				.append("height value: ").append(getVideoResHeight()).append(C.LINE_SEPARATOR)
				.append("bitrate index: ").append(getVideoBitrateIdx()).append(C.LINE_SEPARATOR)
				.append("bitrate value: ").append(getVideoBitrate()).append(C.LINE_SEPARATOR)
				.append("audio codec index: ").append(audioConfig.getAudioCodecIdx()).append(C.LINE_SEPARATOR)
				.append("sample rate index: ").append(audioConfig.getAudioSampleRateIdx()).append(C.LINE_SEPARATOR)
				.append("sample rate value: ").append(getAudioSampleRate()).append(C.LINE_SEPARATOR)
				.append("bitrate index: ").append(getAudioBitrateIdx()).append(C.LINE_SEPARATOR)
				.append("bitrate value: ").append(getAudioBitrate()).append(C.LINE_SEPARATOR)
				.append("channels: ").append(getAudioChannelIdx()).append(C.LINE_SEPARATOR)
				.append("save to: ").append(getSaveToPath()).append(C.LINE_SEPARATOR)
				.append("parent profile id: ").append(profile.parentProfileId).append(C.LINE_SEPARATOR)
				.append("type: ").append(profile.type).append(C.LINE_SEPARATOR);
		return result.toString();
	}

	private void setChangedAndNotify() {
		// Observable ignores notifyObservers unless setChanged was called first, so the two always
		// run as a pair.
		setChanged();
		notifyObservers();
	}

	/**
	 * Told when a premium choice is refused while allowPro is false; the refused change is not
	 * applied.
	 */
	public interface Callback {
		void onPremiumOptionNotAvailable();
	}
}
