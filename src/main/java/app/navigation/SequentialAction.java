/*
 * Combines a shared callback with one entry of a ChatMenuActions holder into a single no-argument
 * action, with the entry chosen by an integer variant. Variants 0 to 3 pick toggle-pinned, rename,
 * select and archive, and variant 4 or any other value picks delete.
 */
package app.navigation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SequentialAction implements Function0 {
   public final int variant;
   public final Function0 invoke;
   public final ChatMenuActions refresh;

   /**
    * The variant is the last constructor argument but the first field assigned.
    */
   public SequentialAction(Function0 invoke, ChatMenuActions refresh, int variant) {
      this.variant = variant;
      this.invoke = invoke;
      this.refresh = refresh;
   }

   // Runs the shared callback first, then the menu action chosen by variant.
   @Override
   public final Object invoke() {
      switch (this.variant) {
         case 0:
            this.invoke.invoke();
            this.refresh.getOnTogglePinned().invoke();
            return Unit.INSTANCE;
         case 1:
            this.invoke.invoke();
            this.refresh.getOnRename().invoke();
            return Unit.INSTANCE;
         case 2:
            this.invoke.invoke();
            this.refresh.getOnSelect().invoke();
            return Unit.INSTANCE;
         case 3:
            this.invoke.invoke();
            this.refresh.getOnArchive().invoke();
            return Unit.INSTANCE;
         // The default branch catches every unlisted variant, so a value such as 7 or -1 still
         // runs the shared callback and then delete.
         default:
            this.invoke.invoke();
            this.refresh.getOnDelete().invoke();
            return Unit.INSTANCE;
      }
   }
}
