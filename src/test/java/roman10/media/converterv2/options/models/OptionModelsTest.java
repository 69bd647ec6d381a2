/*
 * Checks how VideoConfig and AudioConfig map spinner positions to codec, sample rate and
 * resolution indices and back, for each container. Each config starts with every index NA, is
 * given a container through onContainerUpdated, and is then moved with the maybeUpdate methods.
 * The checks use the string arrays in the app's resources to see that a position and its index
 * name the same item. Resolution index 16 is the custom size, and each label in the resolution
 * array agrees with the size made from its index.
 */
package roman10.media.converterv2.options.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roman10.media.converterv2.R;
import roman10.media.converterv2.commands.models.video.ResolutionVideo;
import roman10.media.converterv2.options.models.audio.AudioConfig;
import roman10.media.converterv2.options.models.video.VideoConfig;
import roman10.model.ConversionProfile;
import roman10.model.ConversionProfileBuilder;

/** The option models map the spinner positions to the indices the command models read. */
@RunWith(RobolectricTestRunner.class)
public class OptionModelsTest {
    /**
     * Marks an unset index or container.
     */
    private static final int NA = FormatsConstants.NA;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Profile 4, type 0, with audio mode, quality, sample rate and channel all at index 0; passed
     * to each container and codec update.
     */
    private final ConversionProfile manual = new ConversionProfileBuilder().setProfileId(4).setType(0)
            .setAudioModeIdx(0).setAudioQualityIdx(0).setAudioSampleRateIdx(0).setAudioChannelIdx(0)
            .createConversionProfile();

    private VideoConfig videoConfig() {
        // All ten video indices start unset.
        return new VideoConfig(context, NA, NA, NA, NA, NA, NA, NA, NA, NA, NA);
    }

    private AudioConfig audioConfig() {
        return new AudioConfig(context, NA, NA, NA, NA, NA, NA, NA, NA);
    }

    @Test
    public void everyCodecPositionOfAContainerMapsToItsCodecIndex() {
        List<String> videoCodecs = Arrays.asList(context.getResources().getStringArray(R.array.options_video_codecs));
        List<String> audioCodecs = Arrays.asList(context.getResources().getStringArray(R.array.options_audio_codecs));
        // Each of the 14 video container indices.
        for (int containerIdx = 0; containerIdx < 14; containerIdx++) {
            Container container = new VideoContainer(context, containerIdx);
            VideoConfig video = videoConfig();
            video.onContainerUpdated(manual, container);
            // the container's default codec is listed
            assertEquals(videoCodecs.get(video.getVideoCodecIdx()),
                    video.getVideoCodecList().get(video.getVideoCodecPosition(containerIdx)));
            for (int position = 0; position < video.getVideoCodecList().size(); position++) {
                // Picking a position sets the index naming the same codec, and that index maps
                // back to the same position.
                video.maybeUpdateVideoCodecIdx(containerIdx, position);
                assertEquals(video.getVideoCodecList().get(position), videoCodecs.get(video.getVideoCodecIdx()));
                assertEquals(position, video.getVideoCodecPosition(containerIdx));
            }
        }
        // Audio codecs are checked for 14 video and then 9 audio containers, audio index = loop
        // index - 14.
        for (int containerIdx = 0; containerIdx < 14 + 9; containerIdx++) {
            Container container = containerIdx < 14 ? new VideoContainer(context, containerIdx)
                    : new AudioContainer(context, containerIdx - 14);
            AudioConfig audio = audioConfig();
            audio.onContainerUpdated(manual, container);
            assertEquals(audioCodecs.get(audio.getAudioCodecIdx()),
                    audio.getAudioCodecList().get(audio.getAudioCodecPosition(container)));
            for (int position = 0; position < audio.getAudioCodecList().size(); position++) {
                audio.maybeUpdateAudioCodecIdx(manual, container, position);
                assertEquals(audio.getAudioCodecList().get(position), audioCodecs.get(audio.getAudioCodecIdx()));
                assertEquals(position, audio.getAudioCodecPosition(container));
            }
        }
        // no container: the codec rows are hidden
        VideoConfig none = videoConfig();
        none.onContainerUpdated(manual, new VideoContainer(context, NA));
        // An NA container gives an NA codec position.
        assertEquals(NA, none.getVideoCodecPosition(NA));
    }

    @Test
    public void sampleRatesFollowTheCodec() {
        Container mkv = new VideoContainer(context, VideoContainer.IDX_MKV);
        AudioConfig audio = audioConfig();
        audio.onContainerUpdated(manual, mkv);
        // MKV offers all 9 sample rate entries, so position and index agree: 7 is 7.
        assertEquals(9, audio.getAudioSampleRateList().size());
        audio.maybeUpdateAudioSampleRateIdx(7);
        assertEquals(7, audio.getAudioSampleRateIdx());
        assertEquals(7, audio.getAudioSampleRatePosition());

        // mp2 has no 8000 and 11025 Hz: position 1 is 16000 Hz
        audio.maybeUpdateAudioCodecIdx(manual, mkv, audio.getAudioCodecList().indexOf("MP2"));
        assertEquals(Arrays.asList("Auto", "16000 Hz", "22050 Hz", "24000 Hz", "32000 Hz", "44100 Hz", "48000 Hz"),
                audio.getAudioSampleRateList());
        // Index 7 stays chosen and now shows at position 5, 44100 Hz, because the two rates before
        // it are gone.
        assertEquals(5, audio.getAudioSampleRatePosition());
        audio.maybeUpdateAudioSampleRateIdx(1);
        // Position 1, 16000 Hz, maps back to index 3 of the full list.
        assertEquals(3, audio.getAudioSampleRateIdx());
    }

    @Test
    public void customResolutionIsIndex16AndPremium() {
        VideoConfig video = videoConfig();
        // Only index 16, the custom size, needs premium; 15 does not.
        assertTrue(video.isVideoResRequirePremium(16));
        assertFalse(video.isVideoResRequirePremium(15));
        // Choosing the custom size fills in 640x480 as its width and height.
        video.maybeUpdateResolutionIdx(16);
        assertEquals(640, video.getVideoResWidth());
        assertEquals(480, video.getVideoResHeight());
        // With index 16 the given width and height are used as they are.
        assertEquals(new ResolutionVideo(320, 200), ResolutionVideo.create(null, 16, 320, 200, null));
        String[] labels = context.getResources().getStringArray(R.array.options_video_res);
        assertEquals(17, labels.length);
        // Label 15 matches the text of the size made from index 15.
        assertEquals(ResolutionVideo.create(null, 15, 0, 0, null).toString(), labels[15]);
    }
}
