package app.media.download;

import android.media.MediaPlayer;

/**
 * A player with the downloader and callback that finish its file.
 */
public final class PlayerHolder {
    public MediaPlayer player;
    public Downloader downloader;
    public DownloadCallback callback;
    /**
     * Set by PreparedListener on the player's callback thread; volatile so other threads see it.
     */
    public volatile boolean prepared;
}
