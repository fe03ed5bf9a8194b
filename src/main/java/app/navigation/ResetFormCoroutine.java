/*
 * A coroutine body that resets a form when its captured visible flag is false. It sets six mutable
 * states back to empty, false or null values, makes one call on the focus object, and then fires
 * the dispatch target if one was given. invoke clones the instance through create and runs the
 * body at once. Nothing in the body suspends, so all the resets happen in one pass.
 */
package app.navigation;

import app.coroutines2.CoroutineScope;
import app.dispatch.DispatchTarget;
import app.dispatch.DispatchTargetImpl;
import app.settings3.AppScreens;
import collections.EmptyListHolder;
import coroutine.Continuation;
import coroutines.CoroutineImpl;
import focus.FocusController;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import result.UnitValue;
import runtime.MutableState;

public final class ResetFormCoroutine extends CoroutineImpl implements Function2 {
   /**
    * By use, $focusController and $textInputState hold strings, $selectionState and $dialogState
    * hold booleans, $rowSelectionState holds a list, and $pendingState holds a nullable value.
    */
   public final boolean $visible;
   public final FocusController $onFinished;
   public final DispatchTarget $textState;
   public final MutableState $focusController;
   public final MutableState $selectionState;
   public final MutableState $textInputState;
   public final MutableState $rowSelectionState;
   public final MutableState $dialogState;
   public final MutableState $pendingState;

   public ResetFormCoroutine(
      boolean visible,
      FocusController onFinished,
      DispatchTarget textState,
      MutableState focusController,
      MutableState selectionState,
      MutableState textInputState,
      MutableState rowSelectionState,
      MutableState dialogState,
      MutableState pendingState,
      Continuation continuation
   ) {
      super(2, continuation);
      this.$visible = visible;
      this.$onFinished = onFinished;
      this.$textState = textState;
      this.$focusController = focusController;
      this.$selectionState = selectionState;
      this.$textInputState = textInputState;
      this.$rowSelectionState = rowSelectionState;
      this.$dialogState = dialogState;
      this.$pendingState = pendingState;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      // create passes all nine captured values in constructor order. The two locals only shorten
      // the call and change nothing.
      MutableState dialogState = this.$dialogState;
      MutableState pendingState = this.$pendingState;
      return new ResetFormCoroutine(this.$visible, this.$onFinished, this.$textState, this.$focusController, this.$selectionState, this.$textInputState, this.$rowSelectionState, dialogState, pendingState, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      ResetFormCoroutine coroutine = (ResetFormCoroutine) this.create((CoroutineScope) scope, (Continuation) continuation);
      UnitValue unit = UnitValue.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   // Clears the form state and focus once it is no longer visible.
   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      AppScreens.throwIfFailed(result);
      // When visible is true, the method skips every reset and returns unit.
      if (!this.$visible) {
         this.$focusController.setValue("");
         Boolean no = Boolean.FALSE;
         this.$selectionState.setValue(no);
         this.$textInputState.setValue("");
         // The shared empty-list instance is stored instead of a newly made list.
         EmptyListHolder emptyList = EmptyListHolder.INSTANCE;
         this.$rowSelectionState.setValue(emptyList);
         this.$dialogState.setValue(no);
         this.$pendingState.setValue(null);
         ((androidx.compose.ui.focus.b_2) this.$onFinished).a(8, false, true);
         // The dispatch target may be null, in which case the reset ends after the focus call.
         // Otherwise it is dispatched last, after every state has been cleared.
         DispatchTarget target = this.$textState;
         if (target != null) {
            ((DispatchTargetImpl) target).dispatch();
         }
      }

      return UnitValue.INSTANCE;
   }
}
