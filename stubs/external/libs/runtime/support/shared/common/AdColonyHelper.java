// Stand-in for the AdColony setup helper: no AdColony SDK here; it keeps the last options it set up.
package external.libs.runtime.support.shared.common;

import android.content.Context;

public final class AdColonyHelper {
    public static AdColonyOptions lastOptions;

    public static void addZone(Context context, AdColonyOptions options, String appId, String zoneId) {
        options.appId = appId;
        options.zoneIds.add(zoneId);
        lastOptions = options;
    }
}
