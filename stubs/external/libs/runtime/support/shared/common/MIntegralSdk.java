// Stand-in for the Mintegral SDK: no ad server here; it keeps the configuration it was started with.
package external.libs.runtime.support.shared.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class MIntegralSdk {
    public Map<String, String> config;

    public Map<String, String> buildConfig(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        this.config = config;
    }
}
