/*
 * One no-argument action class serves many navigation clicks, chosen by an integer variant fixed
 * at construction. Each call either navigates the NavHostController to a route string, sometimes
 * with an options builder, or pops the back stack with navigateUp. Variants have no names and
 * several share a target, so callers must pass the exact number for the route they want.
 */
package app.navigation;

import androidx.navigation.NavHostController;
import app.runtime.DispatchLambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NavigateRouteAction implements Function0<Unit> {
   public final int variant;
   public final NavHostController navigateUp;

   /**
    * The controller comes first and the variant second, the reverse of the field order.
    * ScheduleRouteContent builds it as (store, 6) to open schedule-edit.
    */
   public NavigateRouteAction(NavHostController navigateUp, int variant) {
      this.variant = variant;
      this.navigateUp = navigateUp;
   }

   @Override
   public final Unit invoke() {
      switch (this.variant) {
         case 0:
            // Variants 0 and 10 both open settings-providers, but only variant 0 passes a builder
            // (a DispatchLambda of variant 17), so the navigation options of the two can differ.
            DispatchLambda providersBuilder = new DispatchLambda(17);
            this.navigateUp.navigate("settings-providers", (Function1) providersBuilder);
            return Unit.INSTANCE;
         case 1:
            // Variants 1 and 4 reach android-setup, and variants 2, 5 and 16 reach
            // remote-connection. Variants 4 and 5 add an ActionDispatcher builder, while the
            // others navigate with default options.
            this.navigateUp.navigate("android-setup");
            return Unit.INSTANCE;
         case 2:
            this.navigateUp.navigate("remote-connection");
            return Unit.INSTANCE;
         case 3:
            // Variants 3, 7, 8 and 22 to 28 pop one entry off the back stack instead of naming a
            // route.
            this.navigateUp.navigateUp();
            return Unit.INSTANCE;
         case 4:
            ActionDispatcher setupBuilder = new ActionDispatcher(1);
            this.navigateUp.navigate("android-setup", (Function1) setupBuilder);
            return Unit.INSTANCE;
         case 5:
            ActionDispatcher remoteBuilder = new ActionDispatcher(3);
            this.navigateUp.navigate("remote-connection", (Function1) remoteBuilder);
            return Unit.INSTANCE;
         case 6:
            ActionDispatcher scheduleBuilder = new ActionDispatcher(4);
            // Variant 6 opens schedule-edit with an ActionDispatcher of variant 4 as the builder;
            // no other variant reaches this route.
            this.navigateUp.navigate("schedule-edit", (Function1) scheduleBuilder);
            return Unit.INSTANCE;
         case 7:
            this.navigateUp.navigateUp();
            return Unit.INSTANCE;
         case 8:
            this.navigateUp.navigateUp();
            return Unit.INSTANCE;
         case 9:
            this.navigateUp.navigate("settings-voice");
            return Unit.INSTANCE;
         case 10:
            this.navigateUp.navigate("settings-providers");
            return Unit.INSTANCE;
         case 11:
            this.navigateUp.navigate("settings-agent-instructions");
            return Unit.INSTANCE;
         case 12:
            this.navigateUp.navigate("settings-agents");
            return Unit.INSTANCE;
         case 13:
            this.navigateUp.navigate("settings-github");
            return Unit.INSTANCE;
         case 14:
            this.navigateUp.navigate("local-runtime-management");
            return Unit.INSTANCE;
         case 15:
            this.navigateUp.navigate("guest-browser");
            return Unit.INSTANCE;
         case 16:
            this.navigateUp.navigate("remote-connection");
            return Unit.INSTANCE;
         case 17:
            this.navigateUp.navigate("settings-server-info");
            return Unit.INSTANCE;
         case 18:
            this.navigateUp.navigate("workspaces");
            return Unit.INSTANCE;
         case 19:
            this.navigateUp.navigate("settings-mcp");
            return Unit.INSTANCE;
         case 20:
            this.navigateUp.navigate("settings-legal");
            return Unit.INSTANCE;
         case 21:
            this.navigateUp.navigate("settings-mcp-codex");
            return Unit.INSTANCE;
         case 22:
            this.navigateUp.navigateUp();
            return Unit.INSTANCE;
         case 23:
            this.navigateUp.navigateUp();
            return Unit.INSTANCE;
         case 24:
            this.navigateUp.navigateUp();
            return Unit.INSTANCE;
         case 25:
            this.navigateUp.navigateUp();
            return Unit.INSTANCE;
         case 26:
            this.navigateUp.navigateUp();
            return Unit.INSTANCE;
         case 27:
            this.navigateUp.navigateUp();
            return Unit.INSTANCE;
         case 28:
            this.navigateUp.navigateUp();
            return Unit.INSTANCE;
         // Any variant not listed, including negative values and values above 28, also pops the
         // back stack, so an out-of-range variant goes back instead of throwing.
         default:
            this.navigateUp.navigateUp();
            return Unit.INSTANCE;
      }
   }
}
