package app.navigation;

import android.content.Context;
import animation.ComposableScope;
import app.coroutines2.CoroutineScope;
import app.dispatch.BridgeDispatch;
import app.dispatch.DispatchTarget;
import app.nav.AppStore;
import app.nav.NavBackStackEntry;
import app.opencode.util.CodecHelpers;
import app.schedule2.AlarmScheduler;
import app.schedule2.NotificationActionReceiver;
import app.schedule2.ScheduleComposables;
import com.dalvaro.andcode.AndCodeApplication;
import functions.Action0;
import functions.Callback1;
import functions.ContentFunction4;
import functions.Function2;
import java.util.List;
import material.SnackbarState;
import result.UnitValue;
import runtime.Composer;
import runtime.ComposerDefaults;
import runtime.EmptyMarker;
import runtime.MutableState;
import runtime.StateHolder;

/**
 * Content for the schedule route. Each callback lives in its own remembered group and is rebuilt
 * only when an instance it captures changes, so renderSchedule normally receives the same callback
 * objects.
 */
public final class ScheduleRouteContent implements ContentFunction4 {
   public final AndCodeApplication collection2;
   public final DispatchTarget collection;
   public final CoroutineScope collection3;
   public final SnackbarState snackbarState;
   public final AppStore scheduleRequest;
   public final NotificationActionReceiver repository;
   public final Context context;
   public final StateHolder list;
   public final StateHolder list2;
   public final StateHolder list4;

   public ScheduleRouteContent(AndCodeApplication collection2, DispatchTarget collection, CoroutineScope collection3, SnackbarState snackbarState, AppStore scheduleRequest, NotificationActionReceiver repository, Context context, MutableState list, MutableState list2, MutableState list4) {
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
   public final Object invoke(Object scopeArg, Object entryArg, Object composerArg, Object changedArg) {
      ComposableScope scope = (ComposableScope) scopeArg;
      NavBackStackEntry entry = (NavBackStackEntry) entryArg;
      Composer composer = (Composer) composerArg;
      // Checks the receiver scope and the back-stack entry against their parameter names before
      // either is used.
      CodecHelpers.checkTypedArgs((Number) changedArg, scope, "$this$composable", entry, "it");
      Object config = AppScreenKt.config;
      // The three lists are read on every invocation, so renderSchedule always gets their current
      // values.
      List listValue = (List) this.list.getValue();
      List listValue2 = (List) this.list2.getValue();
      List listValue4 = (List) this.list4.getValue();
      AndCodeApplication application = this.collection2;
      AlarmScheduler scheduler = application.getAlarmScheduler();
      // Remembered values are looked up by group position. Groups must keep their order and
      // distinct keys, or rememberedValue would hand back another callback's slot.
      composer.startGroup(-2030761908);
      boolean schedulerChanged = composer.changedInstance(scheduler);
      Object nextFireAtValue = composer.rememberedValue();
      EmptyMarker empty = ComposerDefaults.empty;
      // The callback is rebuilt when the scheduler instance changes or when the slot still holds
      // the empty marker on first composition.
      if (schedulerChanged || nextFireAtValue == empty) {
         nextFireAtValue = new ChatActionDispatcher(1, scheduler, AlarmScheduler.class, "nextFireAt", "nextFireAt(Lcom/devsample/andcode/data/schedule/Schedule;)Ljava/time/Instant;", 0, 17);
         composer.updateRememberedValue(nextFireAtValue);
      }

      Callback1 nextFireAt = (Callback1) nextFireAtValue;
      composer.endGroup(false);
      composer.startGroup(-2030759363);
      DispatchTarget dispatchTarget = this.collection;
      boolean targetChanged = composer.changed(dispatchTarget);
      CoroutineScope coroutineScope = this.collection3;
      // Non-short-circuit "|" makes every dependency get compared on each pass, even when an
      // earlier one already reported a change.
      boolean scopeChanged = targetChanged | composer.changedInstance(coroutineScope);
      SnackbarState snackbar = this.snackbarState;
      boolean snackbarChanged = scopeChanged | composer.changed(snackbar);
      Object retryValue = composer.rememberedValue();
      if (snackbarChanged || retryValue == empty) {
         retryValue = new ActionRunnable(dispatchTarget, coroutineScope, snackbar, 1);
         composer.updateRememberedValue(retryValue);
      }

      Action0 onRetry = (Action0) retryValue;
      composer.endGroup(false);
      composer.startGroup(-2030757193);
      AppStore store = this.scheduleRequest;
      boolean storeChanged = composer.changedInstance(store);
      Object editValue = composer.rememberedValue();
      if (storeChanged || editValue == empty) {
         // Variant 6 of NavigateRouteAction opens "schedule-edit".
         editValue = new NavigateRouteAction(store, 6);
         composer.updateRememberedValue(editValue);
      }

      Action0 onEdit = (Action0) editValue;
      composer.endGroup(false);
      composer.startGroup(-2030753099);
      // The store is checked again in each group, because each group tracks its own dependency
      // independently.
      boolean storeChanged2 = composer.changedInstance(store);
      Object firstNavigationValue = composer.rememberedValue();
      if (storeChanged2 || firstNavigationValue == empty) {
         firstNavigationValue = new NavigationAction2(store, 1);
         composer.updateRememberedValue(firstNavigationValue);
      }

      Callback1 firstNavigation = (Callback1) firstNavigationValue;
      composer.endGroup(false);
      composer.startGroup(-2030746349);
      boolean storeChanged3 = composer.changedInstance(store);
      Object secondNavigationValue = composer.rememberedValue();
      if (storeChanged3 || secondNavigationValue == empty) {
         secondNavigationValue = new NavigationAction2(store, 2);
         composer.updateRememberedValue(secondNavigationValue);
      }

      Callback1 secondNavigation = (Callback1) secondNavigationValue;
      composer.endGroup(false);
      composer.startGroup(-2030739330);
      NotificationActionReceiver receiver = this.repository;
      boolean receiverChanged = composer.changedInstance(receiver);
      Context appContext = this.context;
      boolean contextChanged = receiverChanged | composer.changedInstance(appContext);
      Object toastValue = composer.rememberedValue();
      // Rebuilt when either the receiver or the context instance changes.
      if (contextChanged || toastValue == empty) {
         toastValue = new ScheduleToastAction(receiver, appContext, 0);
         composer.updateRememberedValue(toastValue);
      }

      Callback1 onToast = (Callback1) toastValue;
      composer.endGroup(false);
      composer.startGroup(-2030724442);
      NotificationActionReceiver deleteReceiver = this.repository;
      boolean deleteReceiverChanged = composer.changedInstance(deleteReceiver);
      Object deleteValue = composer.rememberedValue();
      if (deleteReceiverChanged || deleteValue == empty) {
         // Reference to delete(String). The descriptor text must match that signature: one String
         // in, no result.
         deleteValue = new ChatActionDispatcher(1, deleteReceiver, NotificationActionReceiver.class, "delete", "delete(Ljava/lang/String;)V", 0, 18);
         composer.updateRememberedValue(deleteValue);
      }

      Callback1 onDelete = (Callback1) deleteValue;
      composer.endGroup(false);
      composer.startGroup(-2030721974);
      NotificationActionReceiver enableReceiver = this.repository;
      boolean enableReceiverChanged = composer.changedInstance(enableReceiver);
      Object setEnabledValue = composer.rememberedValue();
      if (enableReceiverChanged || setEnabledValue == empty) {
         // setEnabled takes a String and a boolean, so the reference has arity 2 and is used as a
         // Function2.
         setEnabledValue = new BridgeDispatch(2, enableReceiver, NotificationActionReceiver.class, "setEnabled", "setEnabled(Ljava/lang/String;Z)V", 0, 9);
         composer.updateRememberedValue(setEnabledValue);
      }

      Function2 onSetEnabled = (Function2) setEnabledValue;
      composer.endGroup(false);
      // getAlarmScheduler is called again for each group. Each group compares whatever instance
      // that call returns at that point.
      AlarmScheduler alarmsScheduler = application.getAlarmScheduler();
      composer.startGroup(-2030719276);
      boolean alarmsSchedulerChanged = composer.changedInstance(alarmsScheduler);
      Object exactAlarmsValue = composer.rememberedValue();
      if (alarmsSchedulerChanged || exactAlarmsValue == empty) {
         exactAlarmsValue = new ActionReference(0, alarmsScheduler, AlarmScheduler.class, "exactAlarmsAllowed", "exactAlarmsAllowed()Z", 0, 22);
         composer.updateRememberedValue(exactAlarmsValue);
      }

      Action0 exactAlarmsAllowed = (Action0) exactAlarmsValue;
      composer.endGroup(false);
      AlarmScheduler rescheduleScheduler = application.getAlarmScheduler();
      composer.startGroup(-2030710353);
      boolean rescheduleSchedulerChanged = composer.changedInstance(rescheduleScheduler);
      Object rescheduleValue = composer.rememberedValue();
      if (rescheduleSchedulerChanged || rescheduleValue == empty) {
         rescheduleValue = new ActionReference(0, rescheduleScheduler, AlarmScheduler.class, "rescheduleAll", "rescheduleAll()V", 0, 21);
         composer.updateRememberedValue(rescheduleValue);
      }

      Action0 rescheduleAll = (Action0) rescheduleValue;
      composer.endGroup(false);
      // Arguments are positional, with several adjacent Callback1 and Action0 values, so an order
      // change still compiles but swaps handlers.
      ScheduleComposables.renderSchedule(listValue, listValue2, listValue4, nextFireAt, onRetry, onEdit, firstNavigation, secondNavigation, onToast, onDelete, onSetEnabled, exactAlarmsAllowed, rescheduleAll, composer, 0, 0);
      return UnitValue.INSTANCE;
   }
}
