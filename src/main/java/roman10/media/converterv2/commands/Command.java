/*
 * Holds one ffmpeg invocation as an ordered list of name/parameter arguments, together with
 * metadata about the input file and the two profile ids it was built from. Callers create it with
 * the two ids, append arguments in command-line order, and fill the public metadata fields
 * directly. toStringArray turns the arguments into an argv array headed by "ffmpeg", and toString
 * gives the same words without the program name. The same fields, in the same order, go through
 * writeToParcel and the Parcel constructor, and through equals and hashCode. deepCopy duplicates
 * every field except the creation timestamp.
 */
package roman10.media.converterv2.commands;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import ixlevel.utils.assertion.Assertion;

public final class Command implements Parcelable {
    private static final String FFMPEG = "ffmpeg";
    @NonNull
    private final ArrayList<CommandArgument> args = new ArrayList<>();
    /**
     * Set from the wall clock when the command is built and restored from a parcel. It is part of
     * equals and hashCode, so two commands with identical arguments built in different
     * milliseconds are unequal.
     */
    private final long timestampMs;

    /**
     * The input metadata fields below are not set by any constructor; callers assign them after
     * construction. deepCopy, the parcel methods, equals and hashCode all carry every one of them.
     */
    public long inFileSizeBytes;
    public int inFileDurationSecs;
    public String inFileContainer;

    public String inVideoCodec;
    public String inVideoRes;
    public int inVideoBitrateKbps;
    public float inVideoFps;

    public String inAudioCodec;
    public int inAudioBitrateKbps;
    public int inAudioSampleRateHz;
    public int inAudioChannelCount;

    public long startTime;
    public long endTime;

    public final int parentProfileId;
    public final int profileId;

    public Command(int profileId, int parentProfileId) {
        this.timestampMs = System.currentTimeMillis();
        this.profileId = profileId;
        this.parentProfileId = parentProfileId;
    }

    /**
     * The copy gets a fresh timestamp, so it is normally not equal to its source. The argument
     * objects are shared rather than rebuilt, which is harmless because CommandArgument has only
     * final String fields.
     */
    public static Command deepCopy(Command command) {
        Command newCommand = new Command(command.profileId, command.parentProfileId);
        for (int i = 0; i < command.args.size(); i++) {
            newCommand.addArgument(command.args.get(i));
        }
        newCommand.inFileSizeBytes = command.inFileSizeBytes;
        newCommand.inFileDurationSecs = command.inFileDurationSecs;
        newCommand.inFileContainer = command.inFileContainer;

        newCommand.inVideoCodec = command.inVideoCodec;
        newCommand.inVideoRes = command.inVideoRes;
        newCommand.inVideoBitrateKbps = command.inVideoBitrateKbps;
        newCommand.inVideoFps = command.inVideoFps;

        newCommand.inAudioCodec = command.inAudioCodec;
        newCommand.inAudioBitrateKbps = command.inAudioBitrateKbps;
        newCommand.inAudioSampleRateHz = command.inAudioSampleRateHz;
        newCommand.inAudioChannelCount = command.inAudioChannelCount;

        newCommand.startTime = command.startTime;
        newCommand.endTime = command.endTime;
        return newCommand;
    }

    public void addArgument(@NonNull String argName, @Nullable String argParam) {
        CommandArgument commandArgument = new CommandArgument(argName, argParam);
        args.add(commandArgument);
    }

    public void addArgument(CommandArgument commandArgument) {
        args.add(commandArgument);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Command command = (Command) o;

        // Every field takes part, including the argument list, whose comparison depends on order:
        // ("-i", a) then ("-y", null) differs from the reverse order.
        if (timestampMs != command.timestampMs) return false;
        if (inFileSizeBytes != command.inFileSizeBytes) return false;
        if (inFileDurationSecs != command.inFileDurationSecs) return false;
        if (inVideoBitrateKbps != command.inVideoBitrateKbps) return false;
        // Float.compare is used rather than ==, so NaN equals NaN while 0.0f and -0.0f count as
        // different.
        if (Float.compare(command.inVideoFps, inVideoFps) != 0) return false;
        if (inAudioBitrateKbps != command.inAudioBitrateKbps) return false;
        if (inAudioSampleRateHz != command.inAudioSampleRateHz) return false;
        if (inAudioChannelCount != command.inAudioChannelCount) return false;
        if (startTime != command.startTime) return false;
        if (endTime != command.endTime) return false;
        if (profileId != command.profileId) return false;
        if (parentProfileId != command.parentProfileId) return false;
        if (!args.equals(command.args)) return false;
        if (inFileContainer != null ? !inFileContainer.equals(command.inFileContainer) : command.inFileContainer != null)
            return false;
        if (inVideoCodec != null ? !inVideoCodec.equals(command.inVideoCodec) : command.inVideoCodec != null)
            return false;
        if (inVideoRes != null ? !inVideoRes.equals(command.inVideoRes) : command.inVideoRes != null)
            return false;
        return !(inAudioCodec != null ? !inAudioCodec.equals(command.inAudioCodec) : command.inAudioCodec != null);

    }

    @NonNull
    public String getInputVideoPath() {
        for (CommandArgument arg : args) {
            // The first "-i" argument wins when there are several, and its parameter must be
            // non-null.
            if ("-i".equals(arg.argName)) {
                return Assertion.checkNotNull(arg.argParam);
            }
        }
        // This is reached only when no "-i" argument exists; after the assertion call, an empty
        // string is returned to satisfy @NonNull.
        Assertion.shouldNeverReachHere();
        return "";
    }

    public String getOutputVideoPath() {
        // The output path is expected as the name of the last argument, with no parameter. An
        // empty argument list makes ArrayList.get throw IndexOutOfBoundsException.
        return args.get(args.size() - 1).argName;
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    @Override
    public int hashCode() {
        int result = args.hashCode();
        // Each long field is folded into an int by XOR-ing its high 32 bits into its low 32 bits,
        // the same folding Long.hashCode uses.
        result = 31 * result + (int) (timestampMs ^ (timestampMs >>> 32));
        result = 31 * result + (int) (inFileSizeBytes ^ (inFileSizeBytes >>> 32));
        result = 31 * result + inFileDurationSecs;
        result = 31 * result + (inFileContainer != null ? inFileContainer.hashCode() : 0);
        result = 31 * result + (inVideoCodec != null ? inVideoCodec.hashCode() : 0);
        result = 31 * result + (inVideoRes != null ? inVideoRes.hashCode() : 0);
        result = 31 * result + inVideoBitrateKbps;
        // Both 0.0f and -0.0f compare equal to +0.0f here and contribute 0. This stays consistent
        // with equals, because only unequal objects end up sharing the hash.
        result = 31 * result + (inVideoFps != +0.0f ? Float.floatToIntBits(inVideoFps) : 0);
        result = 31 * result + (inAudioCodec != null ? inAudioCodec.hashCode() : 0);
        result = 31 * result + inAudioBitrateKbps;
        result = 31 * result + inAudioSampleRateHz;
        result = 31 * result + inAudioChannelCount;
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + profileId;
        result = 31 * result + parentProfileId;
        return result;
    }

    public boolean isOutputAudioOnly() {
        // True when either this profile's id or its parent's id is 5, so a derived profile follows
        // its parent.
        return profileId == 5 || parentProfileId == 5;
    }

    @Override
    public String toString() {
        // Arguments are joined with single spaces, and a parameter follows its name only when
        // present. For example, [("-i","in.mp4"), ("out.mp3",null)] gives "-i in.mp4 out.mp3".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < args.size(); i++) {
            if (i != 0)
                builder.append(" ");
            builder.append(args.get(i).argName);
            if (args.get(i).argParam != null) {
                builder.append(" ").append(args.get(i).argParam);
            }
        }
        return builder.toString();
    }

    /**
     * Produces the argv form for running ffmpeg. The same example gives
     * {"ffmpeg","-i","in.mp4","out.mp3"}, and a null parameter adds no element.
     */
    public String[] toStringArray() {
        ArrayList<String> list = new ArrayList<>();
        list.add(FFMPEG);
        for (int i = 0; i < args.size(); i++) {
            list.add(args.get(i).argName);
            if (args.get(i).argParam != null)
                list.add(args.get(i).argParam);
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Command(Parcel) exactly; any field added to
        // one must be added to the other at the same position.
        dest.writeList(args);
        dest.writeLong(timestampMs);
        dest.writeLong(inFileSizeBytes);
        dest.writeInt(inFileDurationSecs);
        dest.writeString(inFileContainer);
        dest.writeString(inVideoCodec);
        dest.writeString(inVideoRes);
        dest.writeInt(inVideoBitrateKbps);
        dest.writeFloat(inVideoFps);
        dest.writeString(inAudioCodec);
        dest.writeInt(inAudioBitrateKbps);
        dest.writeInt(inAudioSampleRateHz);
        dest.writeInt(inAudioChannelCount);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(profileId);
        dest.writeInt(parentProfileId);
    }

    protected Command(Parcel in) {
        // writeList stores each CommandArgument as a Serializable, so reading it back needs a
        // class loader that can resolve that class.
        in.readList(this.args, CommandArgument.class.getClassLoader());
        this.timestampMs = in.readLong();
        this.inFileSizeBytes = in.readLong();
        this.inFileDurationSecs = in.readInt();
        this.inFileContainer = in.readString();
        this.inVideoCodec = in.readString();
        this.inVideoRes = in.readString();
        this.inVideoBitrateKbps = in.readInt();
        this.inVideoFps = in.readFloat();
        this.inAudioCodec = in.readString();
        this.inAudioBitrateKbps = in.readInt();
        this.inAudioSampleRateHz = in.readInt();
        this.inAudioChannelCount = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.profileId = in.readInt();
        this.parentProfileId = in.readInt();
    }

    /**
     * The framework uses this creator to rebuild commands and command arrays from a Parcel through
     * the protected constructor.
     */
    public static final Parcelable.Creator<Command> CREATOR = new Parcelable.Creator<Command>() {
        @Override
        public Command createFromParcel(Parcel source) {
            return new Command(source);
        }

        @Override
        public Command[] newArray(int size) {
            return new Command[size];
        }
    };
}
