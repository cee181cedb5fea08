package app.media.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import z.jk2a.l21sal.a3lsl.al32s.s23l.dq5;

/**
 * The preload config and the global settings by app key and resource URL. No server sends them
 * here, so a load gives the defaults, which are then cached.
 */
public final class SettingsProvider {
    private static final SettingsProvider INSTANCE = new SettingsProvider();
    private final Map<String, GlobalSettings> cache = new ConcurrentHashMap<>();
    /**
     * volatile so a config created on one thread is seen on others.
     */
    private volatile dq5 preloadConfig;

    public static SettingsProvider getInstance() {
        return INSTANCE;
    }

    /** The preload config, or null before a load. */
    public dq5 getPreloadConfig() {
        return preloadConfig;
    }

    public dq5 loadPreloadConfig() {
        if (preloadConfig == null) {
            preloadConfig = new dq5();
        }
        return preloadConfig;
    }

    /** The cached settings, or null before a load. */
    public GlobalSettings getSettings(String appKey, String url) {
        // The key joins app key and URL with '|'; a null part becomes the text "null".
        return cache.get(appKey + "|" + url);
    }

    /** The cached settings, loaded first when there are none; mode 287 asks with promoted true. */
    public GlobalSettings querySettings(String appKey, String url, boolean promoted) {
        // Same key as getSettings, so after a query getSettings returns the same object, not null.
        return cache.computeIfAbsent(appKey + "|" + url, key -> new GlobalSettings());
    }
}
