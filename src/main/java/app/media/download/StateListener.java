package app.media.download;

/**
 * Receives each DownloadTask state change, stamped with the wall-clock time in milliseconds.
 */
public interface StateListener {
    void onStateChanged(long timestamp, int status);
}
