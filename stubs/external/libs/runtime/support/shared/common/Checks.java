// Stand-in for the app's shared runtime helpers: the null checks that the compiled code calls.
package external.libs.runtime.support.shared.common;

public final class Checks {
    private Checks() {
    }

    /** A parameter declared non-null was given null. */
    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** A call declared to return non-null returned null. */
    public static void checkExpression(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /** A late-initialised property was read before it was set. */
    public static void throwUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
