/*
 * A coroutine body that sets a captured boolean state to false, but only when the visible flag
 * captured at creation is true. create copies both captured values into a new instance bound to
 * the given continuation, and invoke runs that copy's body at once with unit as its result.
 */
package app.navigation;

import app.coroutines2.CoroutineScope;
import app.settings3.AppScreens;
import coroutine.Continuation;
import coroutines.CoroutineImpl;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import result.UnitValue;
import runtime.MutableState;

public final class ResetFlagCoroutine extends CoroutineImpl implements Function2 {
   public final boolean $visible;
   public final MutableState $textState;

   public ResetFlagCoroutine(boolean visible, MutableState textState, Continuation continuation) {
      super(2, continuation);
      this.$visible = visible;
      this.$textState = textState;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new ResetFlagCoroutine(this.$visible, this.$textState, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      ResetFlagCoroutine coroutine = (ResetFlagCoroutine) this.create((CoroutineScope) scope, (Continuation) continuation);
      UnitValue unit = UnitValue.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      AppScreens.throwIfFailed(result);
      // The flag is read from the field, which is fixed when the instance is made. For example, a
      // copy created with visible = false leaves the state untouched and only returns unit.
      if (this.$visible) {
         Boolean no = Boolean.FALSE;
         this.$textState.setValue(no);
      }

      return UnitValue.INSTANCE;
   }
}
