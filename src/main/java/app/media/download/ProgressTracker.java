package app.media.download;

import java.io.File;

/**
 * What a URL's download already has on disk.
 */
public final class ProgressTracker {
    private static final ProgressTracker INSTANCE = new ProgressTracker();

    public static ProgressTracker getInstance() {
        return INSTANCE;
    }

    /** 5 for a complete file, 2 (stopped, to be resumed) for a part file, 0 for nothing. */
    public int getState(String url, File downloadDir) {
        // A blank URL or no folder reads as nothing downloaded.
        if (StringChecker.isBlank(url) || downloadDir == null) return 0;
        File file = new File(downloadDir, DownloadTask.fileNameFor(url));
        if (file.exists()) return 5;
        // Names files as DownloadTask does. A complete file wins over a part file.
        return new File(file.getPath() + DownloadTask.PART_SUFFIX).exists() ? 2 : 0;
    }
}
