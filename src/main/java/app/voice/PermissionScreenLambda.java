/*
 * Compose content for the assistant permission screen, built in two layers picked by kind. Kind 0
 * reads the session's state, transcript, response, partial text, error and pending permission. It
 * then remembers three callbacks that forward to finish, startListening and respondPermission, and
 * renders ChatUtils.PermissionDialog with them. Any other kind wraps a kind-0 instance in
 * AppTheme.
 */
package app.voice;

import com.dalvaro.andcode.core.api.PermissionRequest;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import app.agent.status.PermissionMode;
import app.runtime.ChatUtils;
import app.theme.ThemeKtKt;

public final class PermissionScreenLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
 /**
  * 0 renders the dialog directly; every other value renders the themed wrapper.
  */
 public final int kind;
 public final AssistantVoiceSession viewModel;

 public PermissionScreenLambda(AssistantVoiceSession viewModel, int i) {
  this.kind = i;
  this.viewModel = viewModel;
 }

 @Override
 public final Object invoke(Object obj, Object obj2) {
  switch (this.kind) {
   case 0:
    {
     Composer $composer = (Composer)obj;
     // If the low two bits of the changed flags equal 2 and the composer is skipping, the block is
     // skipped and no session values are read.
     if ((((Number)obj2).intValue() & 3) == 2 && $composer.getSkipping()) {
      $composer.skipToGroupEnd();
     } else {
      AssistantVoiceSession assistantViewModel = this.viewModel;
      // Each value is read once per composition pass and handed to the dialog as a plain argument.
      ListenState state = (ListenState)assistantViewModel.getState().getValue();
      String transcript = (String)assistantViewModel.getTranscript().getValue();
      String response = (String)assistantViewModel.getResponse().getValue();
      String partialText = (String)assistantViewModel.getPartialText().getValue();
      String errorMessage = (String)assistantViewModel.getErrorMessage().getValue();
      PermissionRequest permissionRequest = (PermissionRequest)assistantViewModel.getPendingPermission().getValue();
      // Each callback sits in its own replace group and is rebuilt only when the session instance
      // differs from the last pass or nothing is remembered yet, so passes with the same session
      // give the dialog the same lambda objects.
      $composer.startReplaceGroup(-679273065);
      AssistantVoiceSession assistantViewModel2 = this.viewModel;
      boolean invalid$iv = $composer.changedInstance(assistantViewModel2);
      Object value$iv = $composer.rememberedValue();
      Object empty = Composer.Companion.getEmpty();
      if (invalid$iv || value$iv == empty) {
       // Calls finish on the session; this lambda is the dialog's first action.
       value$iv = (kotlin.jvm.functions.Function0<kotlin.Unit>) () -> { assistantViewModel2.finish(); return kotlin.Unit.INSTANCE; };
       $composer.updateRememberedValue(value$iv);
      }
      Object fn = value$iv;
      $composer.endReplaceGroup();
      kotlin.jvm.functions.Function0 action0 = (kotlin.jvm.functions.Function0)fn;
      $composer.startReplaceGroup(-679271649);
      AssistantVoiceSession assistantViewModel3 = this.viewModel;
      boolean invalid$iv2 = $composer.changedInstance(assistantViewModel3);
      Object value$iv2 = $composer.rememberedValue();
      if (invalid$iv2 || value$iv2 == empty) {
       // Calls startListening on the session; this lambda is the dialog's second action.
       kotlin.jvm.functions.Function0<kotlin.Unit> reference = () -> { assistantViewModel3.startListening(); return kotlin.Unit.INSTANCE; };
       $composer.updateRememberedValue(reference);
       value$iv2 = reference;
      }
      Object fn2 = value$iv2;
      $composer.endReplaceGroup();
      kotlin.jvm.functions.Function0 action02 = (kotlin.jvm.functions.Function0)fn2;
      $composer.startReplaceGroup(-679269822);
      AssistantVoiceSession assistantViewModel4 = this.viewModel;
      boolean invalid$iv3 = $composer.changedInstance(assistantViewModel4);
      Object value$iv3 = $composer.rememberedValue();
      if (invalid$iv3 || value$iv3 == empty) {
       // Forwards the PermissionMode the dialog reports to respondPermission.
       kotlin.jvm.functions.Function1<PermissionMode, kotlin.Unit> adaptedFunction = mode -> { assistantViewModel4.respondPermission(mode); return kotlin.Unit.INSTANCE; };
       $composer.updateRememberedValue(adaptedFunction);
       value$iv3 = adaptedFunction;
      }
      Object fn3 = value$iv3;
      $composer.endReplaceGroup();
      ChatUtils.PermissionDialog(state, transcript, response, partialText, errorMessage, permissionRequest, action0, action02, (kotlin.jvm.functions.Function1)fn3, $composer, 0);
     }
     return kotlin.Unit.INSTANCE;
    }
   default:
    {
     Composer $composer = (Composer)obj;
     if ((((Number)obj2).intValue() & 3) == 2 && $composer.getSkipping()) {
      $composer.skipToGroupEnd();
     } else {
      // The inner kind-0 lambda is remembered under key 1433303461 with tracking enabled, so the
      // same inner lambda object is reused across recompositions; the other numbers pass straight
      // to AppTheme.
      ThemeKtKt.AppTheme(null, 0, (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(1433303461, true, new PermissionScreenLambda(this.viewModel, 0), $composer, 54), $composer, 384, 3);
     }
     return kotlin.Unit.INSTANCE;
    }
  }
 }
}
