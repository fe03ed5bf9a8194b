/*
 * Checks whether the provider's host can find an executable and records the outcome in the
 * provider's installState. When a path is found it calls installState.m with a Connected status
 * holding that path and builds an OpenCodeHealth marked true. Any throwable, including a missing
 * executable, is caught and passed to AppScreens.wrapException. When q3.l_2.a yields a Throwable
 * from the outcome, an Unavailable status is stored instead. The outcome is always returned inside
 * q3.l_2, so a missing install comes back as a value and is not thrown.
 */
package app.runtime;

import app.agent.status.Connected;
import app.agent.status.Unavailable;
import app.settings3.AppScreens;
import com.dalvaro.andcode.core.api.OpenCodeHealth;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class HealthCheckJob extends SuspendLambda implements Function2 {
   public Object scope;
   public final ClaudeCodeProvider service;

   public HealthCheckJob(final ClaudeCodeProvider service, final Continuation completion) {
      super(2, completion);
      this.service = service;
   }

   @Override
   public final Continuation create(Object scope, Continuation completion) {
      HealthCheckJob job = new HealthCheckJob(this.service, completion);
      // The launching scope is kept on the new instance so invokeSuspend can read it back as a
      // CoroutineScope.
      job.scope = scope;
      return job;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((HealthCheckJob) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ClaudeCodeProvider service = this.service;
      Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      AppScreens.throwIfFailed(result);
      CoroutineScope scope = (CoroutineScope)this.scope;

      Object outcome;
      try {
         // A null path means nothing was found, and throwing sends control into the catch below.
         String executable = service.host.findExecutable();
         if (executable == null) {
            throw new IllegalStateException("Claude Code is not installed".toString());
         }

         R3.a0_2 installState = service.installState;
         Connected connected = new Connected(executable);
         // The Connected status is stored before the health value is built, so it is set even if
         // the OpenCodeHealth constructor then throws.
         installState.m(null, connected);
         outcome = new OpenCodeHealth(true, executable);
      } catch (Throwable error) {
         // Catching Throwable turns every error, including the missing-executable one, into an
         // outcome value.
         outcome = AppScreens.wrapException(error);
      }

      Throwable failure = q3.l_2.a(outcome);
      if (failure != null) {
         R3.a0_2 installState = service.installState;
         String message = failure.getMessage();
         String reason = message;
         // A throwable with no message still yields a non-null reason, so Unavailable never gets
         // null.
         if (message == null) {
            reason = "Claude Code is unavailable";
         }

         Unavailable unavailable = new Unavailable(reason);
         installState.m(null, unavailable);
      }

      // Success and failure both leave through this one return.
      return new q3.l_2(outcome);
   }
}
