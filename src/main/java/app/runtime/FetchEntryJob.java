/*
 * Looks up one key in the CodexProvider's storage through fetch and returns the result as is.
 * invoke uses create to build a new instance holding client and key, ignores the scope value, and
 * runs the body once with Unit.
 */
package app.runtime;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FetchEntryJob extends SuspendLambda implements Function2 {
   public final String key;
   public final CodexProvider client;

   public FetchEntryJob(final CodexProvider client, final String key, final Continuation completion) {
      super(2, completion);
      this.client = client;
      this.key = key;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new FetchEntryJob(this.client, this.key, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((FetchEntryJob) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failed resume result is rethrown before storage is touched.
      AppScreens.throwIfFailed(result);
      // Whatever fetch returns, null included, goes straight back to the caller.
      return this.client.storage.fetch(this.key);
   }
}
