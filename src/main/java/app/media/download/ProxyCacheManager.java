package app.media.download;

import java.io.File;

/**
 * Finds a URL's file in the download folder, where earlier runs may have left it.
 */
public final class ProxyCacheManager {
    /**
     * The instance is created on first access to Holder.
     */
    public static final class Holder {
        public static final ProxyCacheManager INSTANCE = new ProxyCacheManager();
    }

    /** The file's path, or null when it is not there. */
    public String findCachedFile(String url) {
        if (StringChecker.isBlank(url)) return null;
        // Needs AppEnvironment.init first; before it the context is null.
        File file = new File(DownloadTask.downloadFolder(AppEnvironment.getInstance().context), DownloadTask.fileNameFor(url));
        return file.exists() ? file.getPath() : null;
    }
}
