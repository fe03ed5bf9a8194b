/*
 * Passes a provider id and a model id to the backend storage's updateModel and returns its result
 * unchanged. invoke uses create to build a new instance holding host, providerId and modelId,
 * ignores the scope value, and runs the body once with Unit.
 */
package app.runtime;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class UpdateModelJob extends SuspendLambda implements Function2 {
   public final AntigravityBackend host;
   public final String modelId;
   public final String providerId;

   public UpdateModelJob(final AntigravityBackend host, final String providerId, final String modelId, final Continuation completion) {
      super(2, completion);
      this.host = host;
      this.providerId = providerId;
      this.modelId = modelId;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new UpdateModelJob(this.host, this.providerId, this.modelId, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((UpdateModelJob) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failed resume result is rethrown here, so updateModel is never reached after a failed
      // resume.
      AppScreens.throwIfFailed(result);
      // Both ids are Strings in provider-then-model order, so swapping them at a call site still
      // compiles but mixes the ids.
      return this.host.storage.updateModel(this.providerId, this.modelId);
   }
}
