/*
 * Marks the holder's player as prepared when MediaPlayer reports it ready; other threads read the
 * holder's volatile flag.
 */
package app.media.download;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final PlayerHolder holder;

    public PreparedListener(PlayerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        holder.prepared = true;
    }
}
