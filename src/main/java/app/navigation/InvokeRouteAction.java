package app.navigation;

import functions.Action0;
import functions.Callback1;
import result.UnitValue;

/**
 * Variant 0 passes "" to the callback. Every other variant, including negatives, passes
 * "workspaces".
 */
public final class InvokeRouteAction implements Action0 {
   public final int variant;
   public final Callback1 invoke;

   public InvokeRouteAction(int variant, Callback1 invoke) {
      this.variant = variant;
      this.invoke = invoke;
   }

   @Override
   public final Object invoke() {
      switch (this.variant) {
         case 0:
            this.invoke.invoke("");
            return UnitValue.INSTANCE;
         default:
            this.invoke.invoke("workspaces");
            return UnitValue.INSTANCE;
      }
   }
}
