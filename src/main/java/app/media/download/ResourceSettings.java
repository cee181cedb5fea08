package app.media.download;

/**
 * Download settings for one resource URL.
 */
public class ResourceSettings {
    /**
     * One hour.
     */
    public long timeoutSeconds = 3600;
    /**
     * Tries after the first, as DownloadTask counts them.
     */
    public int maxRetries = 2;
    public int playThreshold = 100;
    public int downloadPolicy;

    public static ResourceSettings createDefault(String url) {
        return new ResourceSettings();
    }

    /** Used when the store has none for the URL: the same defaults. */
    public static ResourceSettings createFallback(String url) {
        return createDefault(url);
    }
}
