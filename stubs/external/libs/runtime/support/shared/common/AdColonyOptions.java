// Stand-in for AdColony's app options: keeps the app id and the zones added to it.
package external.libs.runtime.support.shared.common;

import java.util.ArrayList;
import java.util.List;

public final class AdColonyOptions {
    public String appId;
    public final List<String> zoneIds = new ArrayList<>();
}
