// Stand-in for the MoPub SDK entry point: no ad server here; it keeps the configuration it was
// started with.
package com.mopub.common;

import android.content.Context;

public final class MoPub {
    public static SdkConfiguration configuration;

    /**
     * The listener is never called here, unlike MoPub, which calls it when initialisation
     * finishes.
     */
    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration, Object listener) {
        configuration = sdkConfiguration;
    }
}
