/*
 * Stores the arguments of one of three dialog calls, ChatUtils.PermissionDialog,
 * ScheduleScreen.RunDetailsDialog or AndCodeUtils.ProviderFormDialog, so the call can be made
 * later with a composer. Each constructor sets kind and fills the shared fields in its own layout.
 * invoke switches on kind, casts the fields back to that dialog's parameter types and calls the
 * dialog. Field names do not follow one meaning: arg5 and arg6 hold a string, a request or actions
 * depending on kind.
 */
package app.voice;

import com.dalvaro.andcode.core.api.PermissionRequest;

import app.runtime.ChatUtils;
import app.schedule2.ScheduleScreen;
import app.settings3.CustomProviderDialogState;
import andcode.support.AndCodeUtils;
import schedule.Schedule;
import schedule.ScheduleRun;

import java.time.Instant;
import java.util.List;

public final class ComposableWrapper implements D3.e_2 {
 /**
  * 0 is the permission dialog, 1 is run details, and any other value is the provider form; only
  * the constructors set it.
  */
 public final int kind;
 public final Object arg1;
 public final Object arg2;
 public final Object arg3;
 public final Object arg4;
 public final D3.a_2 onDismiss;
 public final D3.a_2 onConfirm;
 public final Object arg5;
 public final Object arg6;
 public final D3.c_2 callback;
 /**
  * The changed value given at construction; invoke ORs it with 1 before passing it through
  * R.d_2.g0.
  */
 public final int changed;

 /**
  * Kind 1: arg5 and arg6 hold the two extra actions, which the dialog receives after onDismiss and
  * onConfirm.
  */
 public ComposableWrapper(Schedule schedule, ScheduleRun run, Instant now, List runs, D3.a_2 onDismiss, D3.a_2 onConfirm, D3.a_2 action1, D3.a_2 action2, D3.c_2 callback, int i) {
  this.kind = 1;
  this.arg1 = schedule;
  this.arg2 = run;
  this.arg3 = now;
  this.arg4 = runs;
  this.onDismiss = onDismiss;
  this.onConfirm = onConfirm;
  this.arg5 = action1;
  this.arg6 = action2;
  this.callback = callback;
  this.changed = i;
 }

 /**
  * Kind 0: arg5 is the error message and arg6 the permission request, kept apart from the
  * onDismiss and onConfirm fields.
  */
 public ComposableWrapper(ListenState state, String transcript, String response, String partialText, String errorMessage, PermissionRequest request, D3.a_2 onDismiss, D3.a_2 onConfirm, D3.c_2 callback, int i) {
  this.kind = 0;
  this.arg1 = state;
  this.arg2 = transcript;
  this.arg3 = response;
  this.arg4 = partialText;
  this.arg5 = errorMessage;
  this.arg6 = request;
  this.onDismiss = onDismiss;
  this.onConfirm = onConfirm;
  this.callback = callback;
  this.changed = i;
 }

 /**
  * Kind 2: callback takes the second parameter, arg2 to arg5 take the four text callbacks in
  * order, and arg6 holds the last action.
  */
 public ComposableWrapper(CustomProviderDialogState dialogState, D3.c_2 callback, D3.c_2 labelAddText, D3.c_2 urlAddText, D3.c_2 idAddText, D3.c_2 authAddText, D3.a_2 onDismiss, D3.a_2 onConfirm, D3.a_2 action, int i) {
  this.kind = 2;
  this.arg1 = dialogState;
  this.callback = callback;
  this.arg2 = labelAddText;
  this.arg3 = urlAddText;
  this.arg4 = idAddText;
  this.arg5 = authAddText;
  this.onDismiss = onDismiss;
  this.onConfirm = onConfirm;
  this.arg6 = action;
  this.changed = i;
 }

 @Override
 public final Object invoke(Object composer, Object i) {
  // The casts hold because each constructor pairs its own kind value with its own field layout; a
  // new constructor must do the same.
  switch (this.kind) {
   case 0:
    {
     R.q_2 composer0 = (R.q_2)composer;
     ((Integer)i).intValue();
     // changed | 1 forces bit 0 on before the value goes to R.d_2.g0 and then to the dialog as its
     // last argument.
     int g0 = R.d_2.g0(this.changed | 1);
     ChatUtils.PermissionDialog((ListenState)this.arg1, (String)this.arg2, (String)this.arg3, (String)this.arg4, (String)this.arg5, (PermissionRequest)this.arg6, this.onDismiss, this.onConfirm, this.callback, composer0, g0);
     return q3.y_2.a;
    }
   case 1:
    {
     R.q_2 composer1 = (R.q_2)composer;
     ((Integer)i).intValue();
     int g0 = R.d_2.g0(this.changed | 1);
     ScheduleScreen.RunDetailsDialog((Schedule)this.arg1, (ScheduleRun)this.arg2, (Instant)this.arg3, (List)this.arg4, this.onDismiss, this.onConfirm, (D3.a_2)this.arg5, (D3.a_2)this.arg6, this.callback, composer1, g0);
     return q3.y_2.a;
    }
   default:
    {
     R.q_2 composer2 = (R.q_2)composer;
     ((Integer)i).intValue();
     int g0 = R.d_2.g0(this.changed | 1);
     AndCodeUtils.ProviderFormDialog((CustomProviderDialogState)this.arg1, this.callback, (D3.c_2)this.arg2, (D3.c_2)this.arg3, (D3.c_2)this.arg4, (D3.c_2)this.arg5, this.onDismiss, this.onConfirm, (D3.a_2)this.arg6, composer2, g0);
     return q3.y_2.a;
    }
   }
 }
}
