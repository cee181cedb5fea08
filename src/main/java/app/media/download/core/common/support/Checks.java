package app.media.download.core.common.support;

public final class Checks {
    private Checks() {
    }

    /** A call declared to return non-null returned null. */
    public static void check(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /** A late-initialised property was read before it was set. */
    public static void fail(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
