package app.media.download;

import java.io.File;

/**
 * Receives a finishing Downloader's progress in percent, with the last call at 100, or its error.
 */
public interface DownloadCallback {
    void onError(Throwable error);

    void onProgress(File file, String url, int percent);
}
