/*
 * Sends an adb connect command for localhost on the stored port through the bridge's client and
 * returns whatever runCommand returns, passing 30 as its second argument. Each invoke goes through
 * create to build a fresh instance holding bridge and port, then runs its body at once, so runs
 * share no state.
 */
package app.runtime;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class AdbConnectJob extends SuspendLambda implements Function1<Object, Object> {
   public final NetworkDiscovery bridge;
   public final int port;

   public AdbConnectJob(final NetworkDiscovery bridge, final int port, final Continuation completion) {
      super(1, completion);
      this.bridge = bridge;
      this.port = port;
   }

   @Override
   public final Continuation create(Continuation completion) {
      return new AdbConnectJob(this.bridge, this.port, completion);
   }

   @Override
   public final Object invoke(Object completion) {
      return ((AdbConnectJob) this.create((Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Object suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failed resume result is rethrown before any command is sent.
      kotlin.ResultKt.throwOnFailure(result);
      StringBuilder command = (new StringBuilder()).append("adb connect localhost:");
      int port = this.port;
      // With port 5555 the command becomes "adb connect localhost:5555".
      return this.bridge.getClient().runCommand(command.append(port).toString(), 30L);
   }
}
