package app.navigation;

import functions.Action0;
import result.UnitValue;

/**
 * Variant 0 toggles pinned, 1 renames, 2 selects and 3 archives. Any other value, negatives
 * included, deletes.
 */
public final class SequentialAction implements Action0 {
   public final int variant;
   public final Action0 invoke;
   public final ChatMenuActions refresh;

   public SequentialAction(Action0 invoke, ChatMenuActions refresh, int variant) {
      this.variant = variant;
      this.invoke = invoke;
      this.refresh = refresh;
   }

   // Runs the shared callback first, then the menu action chosen by variant.
   @Override
   public final Object invoke() {
      switch (this.variant) {
         case 0:
            // The shared callback runs first. If it throws, the menu action is never invoked.
            this.invoke.invoke();
            this.refresh.onTogglePinned.invoke();
            return UnitValue.INSTANCE;
         case 1:
            this.invoke.invoke();
            this.refresh.onRename.invoke();
            return UnitValue.INSTANCE;
         case 2:
            this.invoke.invoke();
            this.refresh.onSelect.invoke();
            return UnitValue.INSTANCE;
         case 3:
            this.invoke.invoke();
            this.refresh.onArchive.invoke();
            return UnitValue.INSTANCE;
         default:
            this.invoke.invoke();
            this.refresh.onDelete.invoke();
            return UnitValue.INSTANCE;
      }
   }
}
