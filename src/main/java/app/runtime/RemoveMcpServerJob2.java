/*
 * Removes an entry named by name and scope from the backend store and returns Unit. invoke uses
 * create to build a new instance holding host, name and scope, and runs its body once. The scope
 * argument to create and invoke is a coroutine scope and is separate from the String scope field
 * passed to removeEntry.
 */
package app.runtime;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RemoveMcpServerJob2 extends SuspendLambda implements Function2 {
   public final AntigravityBackend host;
   public final String name;
   public final String scope;

   public RemoveMcpServerJob2(final AntigravityBackend host, final String name, final String scope, final Continuation completion) {
      super(2, completion);
      this.host = host;
      this.name = name;
      this.scope = scope;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new RemoveMcpServerJob2(this.host, this.name, this.scope, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      RemoveMcpServerJob2 job = (RemoveMcpServerJob2) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      // invoke returns Unit itself and discards what invokeSuspend returns, so callers get Unit
      // whatever the body yields.
      job.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failed resume result is rethrown, so removeEntry is skipped.
      AppScreens.throwIfFailed(result);
      this.host.store.removeEntry(this.name, this.scope);
      return Unit.INSTANCE;
   }
}
