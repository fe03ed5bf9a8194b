/*
 * Composable content that draws a single text in a colour fixed at construction, by delegating to
 * AppText.render with every other argument left at the literal values shown.
 */
package app.navigation;

import functions.Function2;
import material.AppText;
import result.UnitValue;
import runtime.Composer;

public final class LabelText implements Function2 {
   public final String text;
   public final long color;

   public LabelText(String text, long color) {
      this.text = text;
      this.color = color;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer) composerArg;
      // Skips only when the low two flag bits equal 2 and the composer allows skipping. For
      // example, flags 6 give 6 & 3 = 2 and may skip, while 7 gives 3 and always renders.
      if ((((Number) changedArg).intValue() & 3) == 2 && composer.skipping()) {
         composer.skipToGroupEnd();
      } else {
         AppText.render(this.text, null, this.color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066);
      }

      return UnitValue.INSTANCE;
   }
}
