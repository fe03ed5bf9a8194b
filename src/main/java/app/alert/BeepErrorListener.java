/*
 * Logs a MediaPlayer error's codes, then stops, resets and releases the player, returning true so
 * the error counts as handled.
 */
package app.alert;

import android.media.MediaPlayer;
import android.util.Log;

public final class BeepErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.w("a", "Failed to beep " + what + ", " + extra);
        player.stop();
        player.reset();
        player.release();
        return true;
    }
}
