// Stand-in for the app's Audience Network init listener: logs the result it is given.
package external.libs.runtime.support.shared.common;

import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

public class AdInitListener implements AudienceNetworkAds.InitListener {
    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.d("AdInitListener", result.getMessage());
    }
}
