// Stand-in for the shared ad initializer: no ad network is reachable here, so it only records that
// it was started.
package external.libs.runtime.support.shared.common;

import android.content.Context;

public final class AdsInitializer {
    private static final AdsInitializer INSTANCE = new AdsInitializer();
    public boolean initialized;

    public static AdsInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Object config, Object listener) {
        initialized = true;
    }
}
