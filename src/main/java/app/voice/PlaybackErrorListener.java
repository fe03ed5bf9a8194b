/*
 * MediaPlayer error hook that ends playback through PlayFileCoroutine.finish with the last flag
 * false, using the state it was built with.
 */
package app.voice;

import android.media.MediaPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
 public final AtomicBoolean finished;
 public final CloudTtsEngine session;
 public final O3.j continuation;
 public final MediaPlayer player;

 public PlaybackErrorListener(AtomicBoolean finished, CloudTtsEngine session, O3.B_2 scope, O3.l_2 continuation, MediaPlayer player) {
  this.finished = finished;
  this.session = session;
  this.continuation = continuation;
  this.player = player;
 }

 @Override
 public final boolean onError(MediaPlayer mp, int what, int extra) {
  PlayFileCoroutine.finish(this.finished, this.session, (O3.l_2)this.continuation, this.player, false);
  // Returning true tells MediaPlayer the error was handled, so it does not also call the
  // completion listener.
  return true;
 }
}
