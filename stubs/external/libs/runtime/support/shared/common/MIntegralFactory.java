// Stand-in for Mintegral's SDK factory: hands out the one stand-in SDK.
package external.libs.runtime.support.shared.common;

public final class MIntegralFactory {
    private static final MIntegralSdk SDK = new MIntegralSdk();

    public static MIntegralSdk getSdk() {
        return SDK;
    }
}
