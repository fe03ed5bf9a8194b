package app.runtime;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Renames a session through the CodexProvider's storage and returns what renameSession returns.
 * invoke uses create to build a new instance holding client, sessionId and title, ignores the
 * scope value, and runs the body once with Unit.
 */
public final class RenameSessionJob extends SuspendLambda implements Function2 {
   public final CodexProvider client;
   public final String sessionId;
   public final String title;

   public RenameSessionJob(final CodexProvider client, final String sessionId, final String title, final Continuation completion) {
      super(2, completion);
      this.client = client;
      this.sessionId = sessionId;
      this.title = title;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new RenameSessionJob(this.client, this.sessionId, this.title, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((RenameSessionJob) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failed resume result is rethrown before storage is touched.
      AppScreens.throwIfFailed(result);
      // Both arguments are Strings in id-then-title order, so swapping them at a call site still
      // compiles but renames the wrong thing.
      return this.client.storage.renameSession(this.sessionId, this.title);
   }
}
