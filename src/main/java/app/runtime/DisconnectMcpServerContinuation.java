/*
 * Holds the paused state of McpApi.disconnectMcpServer: label and result track progress, and name
 * is kept across the pause. On resume it calls disconnectMcpServer on service with a null name and
 * itself as the continuation.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DisconnectMcpServerContinuation extends ContinuationImpl {
   public int label;
   public String name;
   public Object result;
   public final McpApi service;

   public DisconnectMcpServerContinuation(final McpApi service, final Continuation completion) {
      super(completion);
      this.service = service;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // the sign bit marks a resumed call for the suspend function's state machine
      this.label |= Integer.MIN_VALUE;
      return this.service.disconnectMcpServer((String)null, this);
   }
}
