/*
 * MediaPlayer completion hook that ends playback through PlayFileCoroutine.finish, using the
 * flags, engine, continuation and player it was built with.
 */
package app.voice;

import android.media.MediaPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
 public final AtomicBoolean finished;
 public final CloudTtsEngine session;
 public final O3.j continuation;
 public final MediaPlayer player;

 public PlaybackCompletionListener(AtomicBoolean finished, CloudTtsEngine session, O3.B_2 scope, O3.l_2 continuation, MediaPlayer player) {
  this.finished = finished;
  this.session = session;
  this.continuation = continuation;
  this.player = player;
 }

 @Override
 public final void onCompletion(MediaPlayer mp) {
  // Passes true as the last flag; in the shown code this is the only finish caller that does.
  PlayFileCoroutine.finish(this.finished, this.session, (O3.l_2)this.continuation, this.player, true);
 }
}
