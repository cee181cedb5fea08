// Stand-in for the app's shared runtime helpers: a value computed on first use.
package external.libs.runtime.support.shared.common;

public interface Lazy<T> {
    T getValue();
}
