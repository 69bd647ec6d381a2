/*
 * An immutable pair of a command-line token and an optional parameter that follows it. Value
 * equality lets Command compare its argument lists, and Serializable lets Command write them into
 * a Parcel.
 */
package roman10.media.converterv2.commands;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

public final class CommandArgument implements Serializable {
    @NonNull
    public final String argName;
    @Nullable
    public final String argParam;

    public CommandArgument(@NonNull String argName, @Nullable String argParam) {
        this.argName = argName;
        this.argParam = argParam;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommandArgument that = (CommandArgument) o;

        if (!argName.equals(that.argName)) return false;
        // A null parameter equals only a null parameter; otherwise the two strings are compared by
        // content.
        return !(argParam != null ? !argParam.equals(that.argParam) : that.argParam != null);

    }

    @Override
    public int hashCode() {
        int result = argName.hashCode();
        result = 31 * result + (argParam != null ? argParam.hashCode() : 0);
        return result;
    }
}
