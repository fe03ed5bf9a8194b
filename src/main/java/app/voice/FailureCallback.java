/*
 * Callback that, when invoked with a Throwable, ends playback through PlayFileCoroutine.finish,
 * handing it the AtomicBoolean, the engine, the continuation and the player it was built with.
 */
package app.voice;

import android.media.MediaPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FailureCallback implements D3.c_2 {
 public final AtomicBoolean finished;
 public final CloudTtsEngine session;
 public final O3.j continuation;
 public final MediaPlayer player;

 public FailureCallback(AtomicBoolean finished, CloudTtsEngine session, O3.B_2 scope, O3.l_2 continuation, MediaPlayer player) {
  this.finished = finished;
  this.session = session;
  this.continuation = continuation;
  this.player = player;
 }

 @Override
 public final Object invoke(Object element) {
  Throwable t = (Throwable)element;
  // Passes false as the last flag, the same as the error listener and the reset callback; of these
  // callers only the completion listener passes true.
  PlayFileCoroutine.finish(this.finished, this.session, (O3.l_2)this.continuation, this.player, false);
  return q3.y_2.a;
 }
}
