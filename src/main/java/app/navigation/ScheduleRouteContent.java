/*
 * Draws the schedule route. It reads three list states, builds or reuses ten callbacks, and passes
 * them with the lists to renderSchedule. Each callback lives in its own replace group and is
 * cached in the composer's slot. It is rebuilt only on first composition or when an object it
 * captures changes; otherwise the remembered instance is reused and keeps the same identity across
 * recompositions.
 */
package app.navigation;

import android.content.Context;
import androidx.compose.animation.AnimatedContentScope;
import kotlinx.coroutines.CoroutineScope;
import androidx.compose.material3.DrawerState;
import androidx.compose.ui.platform.SoftwareKeyboardController;
import androidx.navigation.NavHostController;
import androidx.navigation.NavBackStackEntry;
import app.opencode.util.CodecHelpers;
import app.schedule2.AlarmScheduler;
import app.schedule.ScheduleViewModel;
import app.schedule2.ScheduleComposables;
import com.dalvaro.andcode.AndCodeApplication;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function2;
import java.util.List;
import kotlin.Unit;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

public final class ScheduleRouteContent implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
   /**
    * By use, collection2 is the application, collection the keyboard controller, collection3 the
    * coroutine scope, scheduleRequest the navigation controller and repository the schedule view
    * model.
    */
   public final AndCodeApplication collection2;
   public final SoftwareKeyboardController collection;
   public final CoroutineScope collection3;
   public final DrawerState snackbarState;
   public final NavHostController scheduleRequest;
   public final ScheduleViewModel repository;
   public final Context context;
   /**
    * These fields are typed as State but arrive as MutableState; only their current values are
    * read.
    */
   public final State list;
   public final State list2;
   public final State list4;

   public ScheduleRouteContent(AndCodeApplication collection2, SoftwareKeyboardController collection, CoroutineScope collection3, DrawerState snackbarState, NavHostController scheduleRequest, ScheduleViewModel repository, Context context, MutableState list, MutableState list2, MutableState list4) {
      this.collection2 = collection2;
      this.collection = collection;
      this.collection3 = collection3;
      this.snackbarState = snackbarState;
      this.scheduleRequest = scheduleRequest;
      this.repository = repository;
      this.context = context;
      this.list = list;
      this.list2 = list2;
      this.list4 = list4;
   }

   @Override
   public final Unit invoke(AnimatedContentScope scopeArg, NavBackStackEntry entryArg, Composer composerArg, Integer changedArg) {
      AnimatedContentScope scope = scopeArg;
      NavBackStackEntry entry = (NavBackStackEntry) entryArg;
      Composer composer = (Composer) composerArg;
      CodecHelpers.checkTypedArgs((Number) changedArg, scope, "$this$composable", entry, "it");
      // Reading the states during composition makes this content recompose when any of the three
      // lists changes.
      List listValue = (List) this.list.getValue();
      List listValue2 = (List) this.list2.getValue();
      List listValue4 = (List) this.list4.getValue();
      AndCodeApplication application = this.collection2;
      // The scheduler is fetched again before the exact-alarm and reschedule blocks, and each
      // block keys on the instance it fetched itself.
      AlarmScheduler scheduler = application.getAlarmScheduler();
      // Each start/end pair has a fixed integer key, and remembered values are found by position
      // inside the group, so the pairs must stay balanced, distinct and in this order.
      composer.startReplaceGroup(-2030761908);
      boolean schedulerChanged = composer.changedInstance(scheduler);
      Object nextFireAtValue = composer.rememberedValue();
      Object empty = Composer.Companion.getEmpty();
      // Comparing with the empty marker covers first composition, when nothing has been stored
      // yet. For example, a new scheduler instance gives schedulerChanged = true and a fresh
      // wrapper.
      if (schedulerChanged || nextFireAtValue == empty) {
         // Wraps the scheduler's nextFireAt method, named together with its JVM signature, as a
         // one-argument function.
         nextFireAtValue = new ChatActionDispatcher(1, scheduler, AlarmScheduler.class, "nextFireAt", "nextFireAt(Lcom/devsample/andcode/data/schedule/Schedule;)Ljava/time/Instant;", 0, 17);
         composer.updateRememberedValue(nextFireAtValue);
      }

      Function1 nextFireAt = (Function1) nextFireAtValue;
      composer.endReplaceGroup();
      composer.startReplaceGroup(-2030759363);
      SoftwareKeyboardController dispatchTarget = this.collection;
      boolean targetChanged = composer.changed(dispatchTarget);
      CoroutineScope coroutineScope = this.collection3;
      // The checks are joined with | rather than ||, so every changed call still runs and records
      // its current input even when an earlier check already reported a change.
      boolean scopeChanged = targetChanged | composer.changedInstance(coroutineScope);
      DrawerState snackbar = this.snackbarState;
      boolean snackbarChanged = scopeChanged | composer.changed(snackbar);
      Object retryValue = composer.rememberedValue();
      if (snackbarChanged || retryValue == empty) {
         // The retry action captures the keyboard controller, scope and drawer state, and is
         // rebuilt when any of the three differs from the last composition.
         retryValue = new ActionRunnable(dispatchTarget, coroutineScope, snackbar, 1);
         composer.updateRememberedValue(retryValue);
      }

      Function0 onRetry = (Function0) retryValue;
      composer.endReplaceGroup();
      composer.startReplaceGroup(-2030757193);
      NavHostController store = this.scheduleRequest;
      boolean storeChanged = composer.changedInstance(store);
      Object editValue = composer.rememberedValue();
      if (storeChanged || editValue == empty) {
         // Variant 6 of NavigateRouteAction navigates to schedule-edit with its ActionDispatcher
         // builder.
         editValue = new NavigateRouteAction(store, 6);
         composer.updateRememberedValue(editValue);
      }

      Function0 onEdit = (Function0) editValue;
      composer.endReplaceGroup();
      composer.startReplaceGroup(-2030753099);
      // Both navigation callbacks key only on the controller, so both are rebuilt when the
      // controller changes.
      boolean storeChanged2 = composer.changedInstance(store);
      Object firstNavigationValue = composer.rememberedValue();
      if (storeChanged2 || firstNavigationValue == empty) {
         firstNavigationValue = new NavigationAction2(store, 1);
         composer.updateRememberedValue(firstNavigationValue);
      }

      Function1 firstNavigation = (Function1) firstNavigationValue;
      composer.endReplaceGroup();
      composer.startReplaceGroup(-2030746349);
      boolean storeChanged3 = composer.changedInstance(store);
      Object secondNavigationValue = composer.rememberedValue();
      if (storeChanged3 || secondNavigationValue == empty) {
         secondNavigationValue = new NavigationAction2(store, 2);
         composer.updateRememberedValue(secondNavigationValue);
      }

      Function1 secondNavigation = (Function1) secondNavigationValue;
      composer.endReplaceGroup();
      composer.startReplaceGroup(-2030739330);
      ScheduleViewModel receiver = this.repository;
      boolean receiverChanged = composer.changedInstance(receiver);
      Context appContext = this.context;
      boolean contextChanged = receiverChanged | composer.changedInstance(appContext);
      Object toastValue = composer.rememberedValue();
      // The toast handler depends on both the view model and the context, with the checks joined
      // the same way.
      if (contextChanged || toastValue == empty) {
         toastValue = new ScheduleToastAction(receiver, appContext, 0);
         composer.updateRememberedValue(toastValue);
      }

      Function1 onToast = (Function1) toastValue;
      composer.endReplaceGroup();
      composer.startReplaceGroup(-2030724442);
      ScheduleViewModel deleteReceiver = this.repository;
      boolean deleteReceiverChanged = composer.changedInstance(deleteReceiver);
      Object deleteValue = composer.rememberedValue();
      if (deleteReceiverChanged || deleteValue == empty) {
         // Delete is a reference to the view model's delete method, which takes a string id.
         deleteValue = new ChatActionDispatcher(1, deleteReceiver, ScheduleViewModel.class, "delete", "delete(Ljava/lang/String;)V", 0, 18);
         composer.updateRememberedValue(deleteValue);
      }

      Function1 onDelete = (Function1) deleteValue;
      composer.endReplaceGroup();
      composer.startReplaceGroup(-2030721974);
      ScheduleViewModel enableReceiver = this.repository;
      boolean enableReceiverChanged = composer.changedInstance(enableReceiver);
      Object setEnabledValue = composer.rememberedValue();
      if (enableReceiverChanged || setEnabledValue == empty) {
         // The lambda captures enableReceiver, the same view model checked above, so the cached
         // function calls setEnabled on the instance that keyed it.
         setEnabledValue = (Function2<String, Boolean, Unit>) (id, enabled) -> { enableReceiver.setEnabled(id, enabled); return Unit.INSTANCE; };
         composer.updateRememberedValue(setEnabledValue);
      }

      Function2 onSetEnabled = (Function2) setEnabledValue;
      composer.endReplaceGroup();
      AlarmScheduler alarmsScheduler = application.getAlarmScheduler();
      composer.startReplaceGroup(-2030719276);
      boolean alarmsSchedulerChanged = composer.changedInstance(alarmsScheduler);
      Object exactAlarmsValue = composer.rememberedValue();
      if (alarmsSchedulerChanged || exactAlarmsValue == empty) {
         // This is a bound method reference, so exactAlarmsAllowed is queried each time the
         // function is called, not once here.
         exactAlarmsValue = (Function0<Boolean>) alarmsScheduler::exactAlarmsAllowed;
         composer.updateRememberedValue(exactAlarmsValue);
      }

      Function0 exactAlarmsAllowed = (Function0) exactAlarmsValue;
      composer.endReplaceGroup();
      AlarmScheduler rescheduleScheduler = application.getAlarmScheduler();
      composer.startReplaceGroup(-2030710353);
      boolean rescheduleSchedulerChanged = composer.changedInstance(rescheduleScheduler);
      Object rescheduleValue = composer.rememberedValue();
      if (rescheduleSchedulerChanged || rescheduleValue == empty) {
         // rescheduleAll runs only when the returned function is invoked, not during composition.
         rescheduleValue = (Function0<Unit>) () -> { rescheduleScheduler.rescheduleAll(); return Unit.INSTANCE; };
         composer.updateRememberedValue(rescheduleValue);
      }

      Function0 rescheduleAll = (Function0) rescheduleValue;
      composer.endReplaceGroup();
      // Arguments are positional, with several adjacent Function1 and Function0 values, so an order
      // change still compiles but swaps handlers.
      ScheduleComposables.renderSchedule(listValue, listValue2, listValue4, nextFireAt, onRetry, onEdit, firstNavigation, secondNavigation, onToast, onDelete, onSetEnabled, exactAlarmsAllowed, rescheduleAll, composer, 0, 0);
      return Unit.INSTANCE;
   }
}
