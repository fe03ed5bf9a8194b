/*
 * Holds the paused state of AntigravityBackend.loadSessionInfo: label and result track progress,
 * and host and name keep values across the pause. On resume it calls loadSessionInfo on agent with
 * two null strings and itself as the continuation.
 */
package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadConfigContinuation extends ContinuationImpl {
   public AntigravityBackend host;
   public String name;
   public int label;
   public Object result;
   public final AntigravityBackend agent;

   public ReadConfigContinuation(final AntigravityBackend agent, final Continuation completion) {
      super(completion);
      this.agent = agent;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // the sign bit marks a resumed call for the suspend function's state machine
      this.label |= Integer.MIN_VALUE;
      return this.agent.loadSessionInfo((String)null, (String)null, this);
   }
}
