/*
 * Holds the paused state of AppHelpers.runSuspendWithHooks: first and second keep a Function1 and
 * a Function0 across the pause, and label and result track progress. On resume it calls
 * runSuspendWithHooks again with three nulls and itself as the continuation.
 */
package app.runtime;

import app.settings3.AppHelpers;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ContinuationJob extends ContinuationImpl {
   public Function1 first;
   public Function0 second;
   public int label;
   public Object result;

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // the sign bit marks a resumed call for the suspend function's state machine
      this.label |= Integer.MIN_VALUE;
      return AppHelpers.runSuspendWithHooks(null, null, null, this);
   }

   public ContinuationJob(final Continuation completion) {
      super(completion);
   }
}
