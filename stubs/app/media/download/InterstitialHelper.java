// Stand-in for the interstitial ad helper: no ad is ever loaded here, so the given screen starts at
// once.
package app.media.download;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

public final class InterstitialHelper {
    public static final Companion Companion = new Companion();
    private static final InterstitialHelper INSTANCE = new InterstitialHelper();

    public static final class Companion {
        public InterstitialHelper getInstance() {
            return INSTANCE;
        }
    }

    public void showAndStart(Activity activity, Intent intent, FragmentManager fragmentManager) {
        activity.startActivity(intent);
    }
}
