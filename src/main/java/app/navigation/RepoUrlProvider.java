package app.navigation;

import functions.Action0;
import runtime.ComposerUtils;
import runtime.EmptyMarker;

public final class RepoUrlProvider implements Action0 {
   public final int variant;
   public final boolean label;

   public RepoUrlProvider(int variant, boolean label) {
      this.variant = variant;
      this.label = label;
   }

   @Override
   public final Object invoke() {
      switch (this.variant) {
         case 0:
            // Variant 0 returns the REPOS label text when label is true and URL when false. Other
            // variants return the boolean itself, boxed.
            return ComposerUtils.selectLabel(this.label ? SectionText.REPOS : SectionText.URL, EmptyMarker.marker);
         default:
            return this.label;
      }
   }
}
