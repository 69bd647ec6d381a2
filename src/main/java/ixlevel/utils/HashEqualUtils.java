/*
 * Helpers for writing equals and hashCode by hand. accumulateHashCode folds field hashes together
 * with the multiplier 31. areEqual compares values in a null-safe way, and floating values by bit
 * pattern. The hashPrimitive overloads give int hashes that match the hashCode of the boxed types.
 */
package ixlevel.utils;

public class HashEqualUtils {
    public static int accumulateHashCode(int startValue, int nextValue) {
        // Overflow wraps silently. For example, accumulating 5 onto 1 gives 1*31+5 = 36.
        return (startValue * 31) + nextValue;
    }

    public static boolean areEqual(double val1, double val2) {
        // Unlike ==, Double.compare treats NaN as equal to NaN and treats 0.0 and -0.0 as
        // different.
        return Double.compare(val1, val2) == 0;
    }

    public static boolean areEqual(float val1, float val2) {
        return Float.compare(val1, val2) == 0;
    }

    public static boolean areEqual(Object obj1, Object obj2) {
        return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2);
    }

    public static int hashObject(Object obj) {
        return (obj == null) ? 0 : obj.hashCode();
    }

    public static int hashPrimitive(boolean bool) {
        return bool ? 1 : 0;
    }

    public static int hashPrimitive(byte b) {
        return b;
    }

    public static int hashPrimitive(char c) {
        return c;
    }

    public static int hashPrimitive(double d) {
        // Goes through the long overload, giving the same value as Double.hashCode.
        return hashPrimitive(Double.doubleToLongBits(d));
    }

    public static int hashPrimitive(float f) {
        return Float.floatToIntBits(f);
    }

    public static int hashPrimitive(int i) {
        return i;
    }

    public static int hashPrimitive(long l) {
        // Folds the high 32 bits into the low 32 bits. For example, 1L<<32 hashes to 1.
        return (int) (l ^ (l >>> 32));
    }

    public static int hashPrimitive(short s) {
        return s;
    }
}
