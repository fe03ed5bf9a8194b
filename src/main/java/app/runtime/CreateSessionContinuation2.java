/*
 * Holds the paused state of McpApi.createSession: label and result track progress, and model and
 * title are kept across the pause. On resume it calls createSession on service with two nulls and
 * itself as the continuation.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CreateSessionContinuation2 extends ContinuationImpl {
   public int label;
   public Object result;
   public final McpApi service;
   public String model;
   public String title;

   public CreateSessionContinuation2(final McpApi service, final Continuation completion) {
      super(completion);
      this.service = service;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // the sign bit marks a resumed call for the suspend function's state machine
      this.label |= Integer.MIN_VALUE;
      return this.service.createSession((String)null, (String)null, this);
   }
}
