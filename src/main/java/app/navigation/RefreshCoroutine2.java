/*
 * A coroutine body that checks the incoming result and then calls navigateUp on the captured
 * AppStore. invoke builds a fresh instance through create with the given continuation and runs the
 * body at once, returning unit.
 */
package app.navigation;

import app.coroutines2.CoroutineScope;
import app.nav.AppStore;
import app.settings3.AppScreens;
import coroutine.Continuation;
import coroutines.CoroutineImpl;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import result.UnitValue;

public final class RefreshCoroutine2 extends CoroutineImpl implements Function2 {
   public final AppStore $label;

   public RefreshCoroutine2(AppStore label, Continuation continuation) {
      // The arity of 2 matches the scope and continuation arguments that invoke receives.
      super(2, continuation);
      this.$label = label;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new RefreshCoroutine2(this.$label, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      RefreshCoroutine2 coroutine = (RefreshCoroutine2) this.create((CoroutineScope) scope, (Continuation) continuation);
      UnitValue unit = UnitValue.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // The result goes to throwIfFailed before navigateUp, so anything it throws happens before
      // any navigation.
      AppScreens.throwIfFailed(result);
      this.$label.navigateUp();
      return UnitValue.INSTANCE;
   }
}
