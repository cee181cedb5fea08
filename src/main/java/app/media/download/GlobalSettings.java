package app.media.download;

/**
 * Download settings shared by the preload modes (94, 287 and 95).
 */
public class GlobalSettings {
    public int maxRetries = 2;
    /**
     * 100 means the whole file before playback, as with DownloadTask's progressThreshold.
     */
    public int playThreshold = 100;
    public int downloadPolicy;
}
