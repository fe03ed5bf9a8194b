package app.navigation;

import app.nav.AppStore;
import app.runtime.DispatchLambda;
import functions.Action0;
import result.UnitValue;

/**
 * A single Action0 covers many routes, chosen by variant, so callers' numbers must stay in step
 * with this switch. ScheduleRouteContent, for example, passes 6 to open "schedule-edit".
 */
public final class NavigateRouteAction implements Action0 {
   public final int variant;
   public final AppStore navigateUp;

   public NavigateRouteAction(AppStore navigateUp, int variant) {
      this.variant = variant;
      this.navigateUp = navigateUp;
   }

   @Override
   public final Object invoke() {
      // Variants 3, 7, 8 and 22 to 28 pop the back stack. Any value outside 0 to 28, negatives
      // included, falls to default and also pops.
      switch (this.variant) {
         case 0:
            // Only variants 0, 4, 5 and 6 navigate with a builder. All other route variants use
            // navigateDefault with null and the same trailing 6.
            DispatchLambda providersBuilder = new DispatchLambda(17);
            this.navigateUp.navigate("settings-providers", providersBuilder);
            return UnitValue.INSTANCE;
         case 1:
            // The same route is reached by more than one variant: "android-setup" by 1 and 4,
            // "remote-connection" by 2, 5 and 16, and "settings-providers" by 0 and 10. They
            // differ only in whether a builder is supplied.
            AppStore.navigateDefault(this.navigateUp, "android-setup", null, 6);
            return UnitValue.INSTANCE;
         case 2:
            AppStore.navigateDefault(this.navigateUp, "remote-connection", null, 6);
            return UnitValue.INSTANCE;
         case 3:
            this.navigateUp.navigateUp();
            return UnitValue.INSTANCE;
         case 4:
            ActionDispatcher setupBuilder = new ActionDispatcher(1);
            this.navigateUp.navigate("android-setup", setupBuilder);
            return UnitValue.INSTANCE;
         case 5:
            ActionDispatcher remoteBuilder = new ActionDispatcher(3);
            this.navigateUp.navigate("remote-connection", remoteBuilder);
            return UnitValue.INSTANCE;
         case 6:
            ActionDispatcher scheduleBuilder = new ActionDispatcher(4);
            this.navigateUp.navigate("schedule-edit", scheduleBuilder);
            return UnitValue.INSTANCE;
         case 7:
            this.navigateUp.navigateUp();
            return UnitValue.INSTANCE;
         case 8:
            this.navigateUp.navigateUp();
            return UnitValue.INSTANCE;
         case 9:
            AppStore.navigateDefault(this.navigateUp, "settings-voice", null, 6);
            return UnitValue.INSTANCE;
         case 10:
            AppStore.navigateDefault(this.navigateUp, "settings-providers", null, 6);
            return UnitValue.INSTANCE;
         case 11:
            AppStore.navigateDefault(this.navigateUp, "settings-agent-instructions", null, 6);
            return UnitValue.INSTANCE;
         case 12:
            AppStore.navigateDefault(this.navigateUp, "settings-agents", null, 6);
            return UnitValue.INSTANCE;
         case 13:
            AppStore.navigateDefault(this.navigateUp, "settings-github", null, 6);
            return UnitValue.INSTANCE;
         case 14:
            AppStore.navigateDefault(this.navigateUp, "local-runtime-management", null, 6);
            return UnitValue.INSTANCE;
         case 15:
            AppStore.navigateDefault(this.navigateUp, "guest-browser", null, 6);
            return UnitValue.INSTANCE;
         case 16:
            AppStore.navigateDefault(this.navigateUp, "remote-connection", null, 6);
            return UnitValue.INSTANCE;
         case 17:
            AppStore.navigateDefault(this.navigateUp, "settings-server-info", null, 6);
            return UnitValue.INSTANCE;
         case 18:
            AppStore.navigateDefault(this.navigateUp, "workspaces", null, 6);
            return UnitValue.INSTANCE;
         case 19:
            AppStore.navigateDefault(this.navigateUp, "settings-mcp", null, 6);
            return UnitValue.INSTANCE;
         case 20:
            AppStore.navigateDefault(this.navigateUp, "settings-legal", null, 6);
            return UnitValue.INSTANCE;
         case 21:
            AppStore.navigateDefault(this.navigateUp, "settings-mcp-codex", null, 6);
            return UnitValue.INSTANCE;
         case 22:
            this.navigateUp.navigateUp();
            return UnitValue.INSTANCE;
         case 23:
            this.navigateUp.navigateUp();
            return UnitValue.INSTANCE;
         case 24:
            this.navigateUp.navigateUp();
            return UnitValue.INSTANCE;
         case 25:
            this.navigateUp.navigateUp();
            return UnitValue.INSTANCE;
         case 26:
            this.navigateUp.navigateUp();
            return UnitValue.INSTANCE;
         case 27:
            this.navigateUp.navigateUp();
            return UnitValue.INSTANCE;
         case 28:
            this.navigateUp.navigateUp();
            return UnitValue.INSTANCE;
         default:
            this.navigateUp.navigateUp();
            return UnitValue.INSTANCE;
      }
   }
}
