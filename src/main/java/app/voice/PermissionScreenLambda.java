package app.voice;

import com.dalvaro.andcode.core.api.PermissionRequest;

import app.runtime.ChatUtils;
import app.theme.ThemeKt;

/**
 * Kind 0 renders the permission dialog from the view model's current values, and any other kind
 * wraps a kind-0 instance in AppTheme.
 */
public final class PermissionScreenLambda implements D3.e_2 {
 public final int kind;
 public final AssistantViewModel viewModel;

 public PermissionScreenLambda(AssistantViewModel viewModel, int i) {
  this.kind = i;
  this.viewModel = viewModel;
 }

 @Override
 public final Object invoke(Object obj, Object obj2) {
  switch (this.kind) {
   case 0:
    {
     R.q_2 $composer = (R.q_2)obj;
     if ((((Number)obj2).intValue() & 3) == 2 && $composer.E()) {
      $composer.T();
     } else {
      AssistantViewModel assistantViewModel = this.viewModel;
      ListenState state = (ListenState)assistantViewModel.state.getValue();
      String transcript = (String)assistantViewModel.transcript.getValue();
      String response = (String)assistantViewModel.response.getValue();
      String partialText = (String)assistantViewModel.partialText.getValue();
      String errorMessage = (String)assistantViewModel.errorMessage.getValue();
      PermissionRequest permissionRequest = (PermissionRequest)assistantViewModel.result.getValue();
      $composer.Z(-679273065);
      AssistantViewModel assistantViewModel2 = this.viewModel;
      // A new function reference is built only when i(viewModel) is true or O() returns the empty
      // marker; it is then stored with j0 and reused on later passes.
      boolean invalid$iv = $composer.i(assistantViewModel2);
      Object value$iv = $composer.O();
      R.S_2 empty = R.m_2.a;
      if (invalid$iv || value$iv == empty) {
       value$iv = new D0.q_2(0, assistantViewModel2, AssistantViewModel.class, "finish", "finish()V", 0, 20);
       $composer.j0(value$iv);
      }
      J3.e_2 fn = (J3.e_2)value$iv;
      $composer.q(false);
      D3.a_2 action0 = (D3.a_2)fn;
      $composer.Z(-679271649);
      AssistantViewModel assistantViewModel3 = this.viewModel;
      boolean invalid$iv2 = $composer.i(assistantViewModel3);
      Object value$iv2 = $composer.O();
      if (invalid$iv2 || value$iv2 == empty) {
       // The same caching pattern applies to startListening; each reference sits in its own group
       // opened with Z and closed with q(false).
       D0.q_2 reference = new D0.q_2(0, assistantViewModel3, AssistantViewModel.class, "startListening", "startListening()V", 0, 21);
       $composer.j0(reference);
       value$iv2 = reference;
      }
      J3.e_2 fn2 = (J3.e_2)value$iv2;
      $composer.q(false);
      D3.a_2 action02 = (D3.a_2)fn2;
      $composer.Z(-679269822);
      AssistantViewModel assistantViewModel4 = this.viewModel;
      boolean invalid$iv3 = $composer.i(assistantViewModel4);
      Object value$iv3 = $composer.O();
      if (invalid$iv3 || value$iv3 == empty) {
       // respondPermission takes one argument, so it is adapted to a one-argument callback rather
       // than a zero-argument action.
       D0.s_2 adaptedFunction = new D0.s_2(1, assistantViewModel4, AssistantViewModel.class, "respondPermission", "respondPermission(Lcom/example/andcode/runtime/PermissionResponse;)V", 0, 9);
       $composer.j0(adaptedFunction);
       value$iv3 = adaptedFunction;
      }
      J3.e_2 fn3 = (J3.e_2)value$iv3;
      $composer.q(false);
      ChatUtils.PermissionDialog(state, transcript, response, partialText, errorMessage, permissionRequest, action0, action02, (D3.c_2)fn3, $composer, 0);
     }
     return q3.y_2.a;
    }
   default:
    {
     R.q_2 $composer = (R.q_2)obj;
     if ((((Number)obj2).intValue() & 3) == 2 && $composer.E()) {
      $composer.T();
     } else {
      // A fresh kind-0 lambda is created that shares this viewModel, so both kinds always act on
      // the same instance.
      ThemeKt.AppTheme(null, 0, Z.g_2.b(1433303461, new PermissionScreenLambda(this.viewModel, 0), $composer), $composer, 384, 3);
     }
     return q3.y_2.a;
    }
  }
 }
}
