/*
 * Holds the paused state of ClaudeCodeProvider.getVersion, and on resume calls getVersion on
 * service again with itself as the continuation. A suspension marker passes through unchanged; any
 * other value is returned inside q3.l_2.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultWrapJob extends ContinuationImpl {
   public int label;
   public Object result;
   public final ClaudeCodeProvider service;

   public ResultWrapJob(final ClaudeCodeProvider service, final Continuation completion) {
      super(completion);
      this.service = service;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // the sign bit marks a resumed call for the suspend function's state machine
      this.label |= Integer.MIN_VALUE;
      Object value = this.service.getVersion(this);
      // Passing the marker through bare lets the caller suspend too, and wrapping it would hide
      // the suspension.
      if (value == CoroutineSingletons.COROUTINE_SUSPENDED) {
         return value;
      } else {
         return new q3.l_2(value);
      }
   }
}
