package roman10.utils;

/**
 * Constants shared by the app.
 */
public final class C {
    /**
     * Read once from the system properties when the class loads.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private C() {}
}
