/*
 * Collects the settings of one conversion profile through chained setters and hands them to the
 * ConversionProfile constructor in createConversionProfile. Each setter stores its argument
 * unchecked and returns the same builder, so calls can come in any order. A field whose setter is
 * never called reaches the profile with its starting value: -2 for most numbers, null for the two
 * strings, 1 for type. createConversionProfile leaves the fields as they are, so one builder can
 * produce several profiles that share settings.
 */
package roman10.model;

public class ConversionProfileBuilder {
    /**
     * Every numeric field except type starts at -2, and that is what the profile receives for any
     * setting the caller skips.
     */
    private int profileId = -2;
    private String name = null;
    /**
     * targetSize and rotateValue are the two float settings; they also default to -2.
     */
    private float targetSize = -2;
    private int containerIdx = -2;
    private int startTimeSecs = -2;
    private int endTimeSecs = -2;
    private int rotateIdx = -2;
    /**
     * rotateValue is kept apart from rotateIdx, and the builder never derives one from the other.
     */
    private float rotateValue = -2;
    private int videoCodecIdx = -2;
    private int videoFPSIdx = -2;
    private int videoFPSValue = -2;
    private int videoResIdx = -2;
    private int videoResWidth = -2;
    private int videoResHeight = -2;
    private int videoBitrateIdx = -2;
    private int videoBitrate = -2;
    private int audioCodecIdx = -2;
    private int audioModeIdx = -2;
    private int audioQualityIdx = -2;
    private int audioSampleRateIdx = -2;
    private int audioSampleRate = -2;
    private int audioBitrateIdx = -2;
    private int audioBitrate = -2;
    private int audioChannelIdx = -2;
    /**
     * Stays null unless setSaveToPath is called, the same as name.
     */
    private String saveToPath = null;
    private int parentProfileId = -2;
    /**
     * type is the one numeric field that does not start at -2.
     */
    private int type = 1;

    /**
     * The arguments are positional and must follow the parameter order of the ConversionProfile
     * constructor. Most neighbouring arguments are ints, so swapping two of them would still
     * compile and silently mix up the settings.
     */
    public ConversionProfile createConversionProfile() {
        return new ConversionProfile(profileId
                , name
                , targetSize
                , containerIdx
                , startTimeSecs
                , endTimeSecs
                , rotateIdx
                , rotateValue
                , videoCodecIdx
                , videoFPSIdx
                , videoFPSValue
                , videoResIdx
                , videoResWidth
                , videoResHeight
                , videoBitrateIdx
                , videoBitrate
                , audioCodecIdx
                , audioModeIdx
                , audioQualityIdx
                , audioSampleRateIdx
                , audioSampleRate
                , audioBitrateIdx
                , audioBitrate
                , audioChannelIdx
                , saveToPath
                , parentProfileId
                , type);
    }

    /**
     * Each index setting and its value have separate setters, as here and in setAudioBitrateIdx.
     * Nothing keeps the two in agreement, so a caller can set one without the other.
     */
    public ConversionProfileBuilder setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
        return this;
    }

    public ConversionProfileBuilder setAudioBitrateIdx(int audioBitrateIdx) {
        this.audioBitrateIdx = audioBitrateIdx;
        return this;
    }

    public ConversionProfileBuilder setAudioChannelIdx(int audioChannelIdx) {
        this.audioChannelIdx = audioChannelIdx;
        return this;
    }

    public ConversionProfileBuilder setAudioCodecIdx(int audioCodecIdx) {
        this.audioCodecIdx = audioCodecIdx;
        return this;
    }

    public ConversionProfileBuilder setAudioModeIdx(int audioModeIdx) {
        this.audioModeIdx = audioModeIdx;
        return this;
    }

    public ConversionProfileBuilder setAudioQualityIdx(int audioQualityIdx) {
        this.audioQualityIdx = audioQualityIdx;
        return this;
    }

    public ConversionProfileBuilder setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
        return this;
    }

    public ConversionProfileBuilder setAudioSampleRateIdx(int audioSampleRateIdx) {
        this.audioSampleRateIdx = audioSampleRateIdx;
        return this;
    }

    public ConversionProfileBuilder setContainerIdx(int containerIdx) {
        this.containerIdx = containerIdx;
        return this;
    }

    /**
     * No check against startTimeSecs is made here or in setStartTimeSecs, so an end before the
     * start is passed on as given.
     */
    public ConversionProfileBuilder setEndTimeSecs(int endTimeSecs) {
        this.endTimeSecs = endTimeSecs;
        return this;
    }

    /**
     * Passing null is accepted and gives the same result as never calling this setter.
     */
    public ConversionProfileBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Stored as given; -2 remains when no parent is set.
     */
    public ConversionProfileBuilder setParentProfileId(int parentProfileId) {
        this.parentProfileId = parentProfileId;
        return this;
    }

    public ConversionProfileBuilder setProfileId(int profileId) {
        this.profileId = profileId;
        return this;
    }

    public ConversionProfileBuilder setRotateIdx(int rotateIdx) {
        this.rotateIdx = rotateIdx;
        return this;
    }

    /**
     * Takes a float, unlike setRotateIdx, which takes an int.
     */
    public ConversionProfileBuilder setRotateValue(float rotateValue) {
        this.rotateValue = rotateValue;
        return this;
    }

    public ConversionProfileBuilder setSaveToPath(String saveToPath) {
        this.saveToPath = saveToPath;
        return this;
    }

    public ConversionProfileBuilder setStartTimeSecs(int startTimeSecs) {
        this.startTimeSecs = startTimeSecs;
        return this;
    }

    /**
     * Takes a float; negative values are not rejected.
     */
    public ConversionProfileBuilder setTargetSize(float targetSize) {
        this.targetSize = targetSize;
        return this;
    }

    /**
     * Replaces the default of 1, the only default that differs from -2 or null.
     */
    public ConversionProfileBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public ConversionProfileBuilder setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
        return this;
    }

    public ConversionProfileBuilder setVideoBitrateIdx(int videoBitrateIdx) {
        this.videoBitrateIdx = videoBitrateIdx;
        return this;
    }

    public ConversionProfileBuilder setVideoCodecIdx(int videoCodecIdx) {
        this.videoCodecIdx = videoCodecIdx;
        return this;
    }

    public ConversionProfileBuilder setVideoFPSIdx(int videoFPSIdx) {
        this.videoFPSIdx = videoFPSIdx;
        return this;
    }

    public ConversionProfileBuilder setVideoFPSValue(int videoFPSValue) {
        this.videoFPSValue = videoFPSValue;
        return this;
    }

    /**
     * Width and height are set separately, and neither is checked against videoResIdx.
     */
    public ConversionProfileBuilder setVideoResHeight(int videoResHeight) {
        this.videoResHeight = videoResHeight;
        return this;
    }

    public ConversionProfileBuilder setVideoResIdx(int videoResIdx) {
        this.videoResIdx = videoResIdx;
        return this;
    }

    /**
     * Pairs with setVideoResHeight; setting only one leaves the other at -2.
     */
    public ConversionProfileBuilder setVideoResWidth(int videoResWidth) {
        this.videoResWidth = videoResWidth;
        return this;
    }
}
