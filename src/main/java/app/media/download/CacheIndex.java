package app.media.download;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files that finished downloads saved, by URL.
 */
public final class CacheIndex {
    private static final CacheIndex INSTANCE = new CacheIndex();
    private final Map<String, String> paths = new ConcurrentHashMap<>();

    public static CacheIndex getInstance() {
        return INSTANCE;
    }

    public void put(String url, String path) {
        // A later put for the same URL replaces the earlier path.
        paths.put(url, path);
    }

    /** The saved file's path, or null when none was saved or the file is gone. */
    public String getCachedPath(String url) {
        String path = url == null ? null : paths.get(url);
        // An entry stays in the map after its file is deleted; the existence check makes such
        // entries read as absent.
        return path != null && new File(path).exists() ? path : null;
    }
}
