package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for McpApi.configProviders. Resuming re-enters that method with this object, so it
 * can continue from the saved label.
 */
public final class ConfigProvidersContinuation extends ContinuationImpl {
   public int label;
   public Object result;
   public final McpApi owner;

   public ConfigProvidersContinuation(final McpApi owner, final Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // the sign bit marks a resumed call for the suspend function's state machine
      this.label |= Integer.MIN_VALUE;
      return this.owner.configProviders(this);
   }
}
