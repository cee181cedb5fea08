package app.media.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resource settings by app key and resource URL. No server sends settings here, so a load gives
 * the defaults, which are then cached.
 */
public final class SettingsStore {
    private static final SettingsStore INSTANCE = new SettingsStore();
    private final Map<String, ResourceSettings> cache = new ConcurrentHashMap<>();

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    /** The cached settings, or null before a load. */
    public ResourceSettings getCachedSettings(String appKey, String url) {
        // Keys are appKey + "|" + url; a null part becomes the text "null".
        return cache.get(appKey + "|" + url);
    }

    public ResourceSettings getSettings(String appKey, String url) {
        // Does not load: null until loadSettings or querySettings has run for the pair.
        return getCachedSettings(appKey, url);
    }

    public ResourceSettings loadSettings(String appKey, String url) {
        // computeIfAbsent creates at most one settings object per pair, so every caller shares it
        // and sees changes made to it.
        return cache.computeIfAbsent(appKey + "|" + url, key -> ResourceSettings.createDefault(url));
    }

    /** The cached settings, loaded first when there are none. */
    public ResourceSettings querySettings(String appKey, String url) {
        return loadSettings(appKey, url);
    }
}
