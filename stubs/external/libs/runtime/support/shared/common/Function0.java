// Stand-in for the app's shared runtime helpers: a function of no arguments.
package external.libs.runtime.support.shared.common;

public interface Function0<T> {
    T invoke();
}
