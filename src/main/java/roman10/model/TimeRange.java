/*
 * Holds a mutable start and end pair, parcelled as two ints in that order. The setters report
 * whether the value actually changed, and the has checks treat any value of 0 or below as unset.
 */
package roman10.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeRange implements Parcelable {
    private int start;
    private int end;

    public static TimeRange create(int start, int end) {
        return new TimeRange(start, end);
    }

    private TimeRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    protected TimeRange(Parcel in) {
        start = in.readInt();
        end = in.readInt();
    }

    public static final Creator<TimeRange> CREATOR = new Creator<TimeRange>() {
        @Override
        public TimeRange createFromParcel(Parcel in) {
            return new TimeRange(in);
        }

        @Override
        public TimeRange[] newArray(int size) {
            return new TimeRange[size];
        }
    };

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Returns true only when the stored start changed; setting the same value again returns false
     * and leaves the field alone.
     */
    public boolean setStart(int newStart) {
        if (this.start == newStart) {
            return false;
        } else {
            this.start = newStart;
            return true;
        }
    }

    public boolean setEnd(int newEnd) {
        if (this.end == newEnd) {
            return false;
        } else {
            this.end = newEnd;
            return true;
        }
    }

    /**
     * Clamps a negative start to 0 in the field itself, so start -5 and end 100 leaves start at 0
     * and returns 100. The end is not checked, so end 0 with start 30 returns -30.
     */
    public int getDuration() {
        if (start < 0) start = 0;
        return end - start;
    }

    public boolean hasEndTime() {
        return end > 0;
    }

    public boolean hasStartTime() {
        return start > 0;
    }

    /**
     * Needs a positive end past the start: start 10 with end 5 gives false, while start -5 with
     * end 10 gives true.
     */
    public boolean hasValidDuration() {
        return end > 0 && end > start;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
    }
}
