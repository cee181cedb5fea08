// Stand-in for the app's shared runtime helpers: the base of compiled lambdas, which knows its arity.
package external.libs.runtime.support.shared.common;

public abstract class Lambda<R> {
    public final int arity;

    protected Lambda(int arity) {
        this.arity = arity;
    }
}
