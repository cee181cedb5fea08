package app.media.download;

import android.content.Context;

/**
 * The application context and key that the download classes work with; the caller hands them in
 * with init before it creates a DownloadTaskManager.
 */
public final class AppEnvironment {
    private static final AppEnvironment INSTANCE = new AppEnvironment();
    /**
     * Null until init has run; ProxyCacheManager reads it.
     */
    public Context context;
    private String appKey;

    public static AppEnvironment getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        // Keeps the application context rather than the one passed in, so this process-wide
        // singleton does not hold an activity.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
