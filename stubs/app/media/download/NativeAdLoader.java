// Stand-in for the native ad loader: no ad is ever available here, so the ad area stays empty.
package app.media.download;

import android.app.Activity;
import android.widget.RelativeLayout;

public final class NativeAdLoader {
    public final Activity activity;

    public NativeAdLoader(Activity activity) {
        this.activity = activity;
    }

    public void check(RelativeLayout nativeBannerAdView, RelativeLayout adMainView) {
    }
}
