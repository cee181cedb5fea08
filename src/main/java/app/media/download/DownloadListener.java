package app.media.download;

/**
 * A DownloadTask calls onFileSaved once its file is indexed, then onComplete just before state 5.
 */
public interface DownloadListener {
    void onComplete(String url);

    void onFileSaved(String cacheKey, String filePath);
}
