/*
 * Holds the paused state of ClaudeCodeProvider.addMcpServer: label and result track progress, and
 * name and state carry values across the pause. On resume it calls addMcpServer on service again,
 * with a null name and itself as the continuation.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AddMcpServerContinuation2 extends ContinuationImpl {
   public int label;
   public Object result;
   public final ClaudeCodeProvider service;
   public String name;
   public Object state;

   public AddMcpServerContinuation2(final ClaudeCodeProvider service, final Continuation completion) {
      super(completion);
      this.service = service;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // the sign bit marks a resumed call for the suspend function's state machine
      this.label |= Integer.MIN_VALUE;
      return this.service.addMcpServer((String)null, this);
   }
}
