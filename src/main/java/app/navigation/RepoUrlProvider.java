/*
 * Supplies a value on demand: variant 0 wraps REPOS or URL in new structurally compared mutable
 * state, and any other variant returns the captured boolean itself.
 */
package app.navigation;

import kotlin.jvm.functions.Function0;
import androidx.compose.runtime.SnapshotStateKt;


public final class RepoUrlProvider implements Function0 {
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
            // A new state object is made on every call, so the caller is responsible for keeping
            // one instance. A true label starts it at REPOS, and false starts it at URL.
            return SnapshotStateKt.mutableStateOf(this.label ? SectionText.REPOS : SectionText.URL, SnapshotStateKt.structuralEqualityPolicy());
         default:
            return this.label;
      }
   }
}
