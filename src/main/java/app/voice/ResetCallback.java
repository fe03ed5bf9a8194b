/*
 * No-argument callback that ends playback through PlayFileCoroutine.finish with the last flag
 * false and returns q3.y_2.a.
 */
package app.voice;

import android.media.MediaPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ResetCallback implements D3.a_2 {
 public final AtomicBoolean finished;
 public final CloudTtsEngine session;
 public final O3.j continuation;
 public final MediaPlayer player;

 public ResetCallback(AtomicBoolean finished, CloudTtsEngine session, O3.B_2 scope, O3.l_2 continuation, MediaPlayer player) {
  this.finished = finished;
  this.session = session;
  this.continuation = continuation;
  this.player = player;
 }

 @Override
 public final Object invoke() {
  // Uses the same arguments and false flag as the error paths, so running it ends playback the
  // same way.
  PlayFileCoroutine.finish(this.finished, this.session, (O3.l_2)this.continuation, this.player, false);
  return q3.y_2.a;
 }
}
