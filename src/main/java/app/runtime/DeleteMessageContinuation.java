/*
 * Holds the paused state of McpApi.deleteMessage: label and result track progress, and sessionId
 * and messageId are kept across the pause. On resume it calls deleteMessage on service with two
 * nulls and itself as the continuation.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeleteMessageContinuation extends ContinuationImpl {
   public int label;
   public String messageId;
   public Object result;
   public String sessionId;
   public final McpApi service;

   public DeleteMessageContinuation(final McpApi service, final Continuation completion) {
      super(completion);
      this.service = service;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // the sign bit marks a resumed call for the suspend function's state machine
      this.label |= Integer.MIN_VALUE;
      return this.service.deleteMessage((String)null, (String)null, this);
   }
}
