/*
 * Turns a one-argument string callback into a no-argument action. Variant 0 calls it with an empty
 * string, and every other variant calls it with "workspaces".
 */
package app.navigation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class InvokeRouteAction implements Function0 {
   public final int variant;
   public final Function1 invoke;

   public InvokeRouteAction(int variant, Function1 invoke) {
      this.variant = variant;
      this.invoke = invoke;
   }

   @Override
   public final Object invoke() {
      switch (this.variant) {
         case 0:
            this.invoke.invoke("");
            return Unit.INSTANCE;
         default:
            this.invoke.invoke("workspaces");
            return Unit.INSTANCE;
      }
   }
}
