/*
 * Wraps deleting one fixed file as a two-argument action: create makes a fresh copy bound to a new
 * completion, invoke builds that copy and runs it, and invokeSuspend deletes the file.
 */
package app.voice;

import java.io.File;

public final class DeleteFileAction extends w3.j implements D3.e_2 {
 public final File file;

 public DeleteFileAction(File file, u3.d_2 $completion) {
  super(2, $completion);
  this.file = file;
 }

 @Override
 public final u3.d_2 create(Object value, u3.d_2 $completion) {
  return new DeleteFileAction(this.file, $completion);
 }

 @Override
 public final Object invoke(Object p1, Object p2) {
  return ((DeleteFileAction)this.create((O3.B_2)p1, (u3.d_2)p2)).invokeSuspend(q3.y_2.a);
 }

 @Override
 public final Object invokeSuspend(Object $result) {
  v3.a_2 suspended = v3.a_2.COROUTINE_SUSPENDED;
  app.settings3.D1_2.K($result);
  // File.delete returns false, without throwing, when the file is missing or cannot be removed;
  // that boolean is boxed and returned.
  return this.file.delete();
 }
}
