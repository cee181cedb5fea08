/*
 * Keeps one Downloader per part-file path in a concurrent map, with all of them on one cached
 * thread pool. A Downloader removes its own entry when it finishes or fails, so a later request
 * for that path gets a fresh one.
 */
package app.media.download;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One Downloader per part file while it is being finished, so that callers asking again share it.
 */
public final class DownloaderFactory {
    private static final DownloaderFactory INSTANCE = new DownloaderFactory();
    private final Map<String, Downloader> downloaders = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static DownloaderFactory getInstance() {
        return INSTANCE;
    }

    public Downloader create(Context context, String partPath) {
        // computeIfAbsent is atomic per key, so two callers asking for the same path at once share
        // one Downloader.
        return downloaders.computeIfAbsent(partPath, path -> new Downloader(new File(path), executor));
    }

    void remove(String partPath) {
        downloaders.remove(partPath);
    }
}
