/*
 * Holds the arguments of one icon-button call so that call can be replayed later as a function of
 * a composer and a flag word. Invoking it forwards the stored label, string, long value, action
 * and trailing int to renderIconButton along with the current composer.
 */
package app.navigation;

import app.settings3.ClaudeScreens;
import functions.Action0;
import functions.Function2;
import graphics.ContentTitle;
import result.UnitValue;
import runtime.Composer;
import runtime.ComposerUtils;

public final class ComposableRenderer implements Function2 {
   public final ContentTitle label;
   public final String durationMillis;
   public final long onRetry;
   public final Action0 changed;
   public final int $default;
   public final int value;

   public ComposableRenderer(ContentTitle label, String durationMillis, long onRetry, Action0 changed, int $default, int value) {
      this.label = label;
      this.durationMillis = durationMillis;
      this.onRetry = onRetry;
      this.changed = changed;
      this.$default = $default;
      this.value = value;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer) composerArg;
      ((Integer) changedArg).intValue();
      // Flags come from the captured field, not from the incoming argument: the field is OR-ed
      // with 1 (4 becomes 5) and then passed through updateChangedFlags.
      int changedFlags = ComposerUtils.updateChangedFlags(this.$default | 1);
      ClaudeScreens.renderIconButton(this.label, this.durationMillis, this.onRetry, this.changed, composer, changedFlags, this.value);
      return UnitValue.INSTANCE;
   }
}
