// Stand-in for the app open ad manager: no ad server is reachable here, so no app open ad is ever
// loaded or shown.
package com.valtavo.ads;

import android.app.Application;

public final class AppOpenManager {
    public final Application application;

    public AppOpenManager(Application application) {
        this.application = application;
    }
}
