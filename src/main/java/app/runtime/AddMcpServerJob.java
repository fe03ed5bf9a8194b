/*
 * Runs a command through the provider's host in the provider's working directory, passing 120 as
 * the first argument, and returns the output string. A null output becomes an
 * IllegalStateException, so a caller gets either a non-null string or an error. invoke uses create
 * to build a new instance holding host and command and ignores the scope value.
 */
package app.runtime;

import app.settings3.AppScreens;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AddMcpServerJob extends SuspendLambda implements Function2 {
   public final String command;
   public final ClaudeCodeProvider host;

   public AddMcpServerJob(final ClaudeCodeProvider host, final String command, final Continuation completion) {
      super(2, completion);
      this.host = host;
      this.command = command;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new AddMcpServerJob(this.host, this.command, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((AddMcpServerJob) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failed resume result is rethrown before the command runs.
      AppScreens.throwIfFailed(result);
      ClaudeCodeProvider provider = this.host;
      String output = provider.host.execute(120L, ClaudeCodeProvider.getWorkingDirectory(provider), this.command);
      // Throwing here means a null output never reaches the caller as a result.
      if (output == null) {
         throw new IllegalStateException("Claude Code could not add the MCP server".toString());
      } else {
         return output;
      }
   }
}
