package app.media.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The players prepared for playback, by key.
 */
public final class PlayerRegistry {
    /**
     * DownloadTask.release removes entries by key and releases their players.
     */
    public static final Map<String, PlayerHolder> players = new ConcurrentHashMap<>();

    public static boolean contains(String key) {
        return players.containsKey(key);
    }
}
