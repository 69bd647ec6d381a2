/*
 * Holds a custom permission name for the package as a string constant.
 */
package roman10.media.converterv2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "roman10.media.converterv2.permission.C2D_MESSAGE";
    }
}
