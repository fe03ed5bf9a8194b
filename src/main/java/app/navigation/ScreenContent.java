/*
 * Holds every argument of one FileNodeMapper.map call so that call can be replayed later as a
 * function of a composer and flags. invoke forwards the twenty captured values in field order,
 * followed by the composer and two flag words derived from the last two int fields.
 */
package app.navigation;

import app.settings3.FileNodeMapper;
import functions.Action0;
import functions.Callback1;
import functions.CallbackRef;
import functions.Function2;
import java.util.List;
import java.util.Set;
import result.UnitValue;
import runtime.Composer;
import runtime.ComposerUtils;
import ui.Modifier;

public final class ScreenContent implements Function2 {
   /**
    * Several field names do not match their types: onRefresh is a Set, onLoadMore a boolean,
    * onDoubleClick a Modifier, and onFork and onMenuAction are int flag words.
    */
   public final List labels;
   public final List values;
   public final String title;
   public final Action0 onRetry;
   public final Callback1 onSelect;
   public final CallbackRef onDismiss;
   public final Callback1 onCancel;
   public final List options;
   public final String subtitle;
   public final Callback1 onDelete;
   public final Callback1 onEdit;
   public final Callback1 onUpdate;
   public final CallbackRef onTogglePinned;
   public final Callback1 onArchive;
   public final Callback1 onRename;
   public final Function2 onEvent;
   public final Set onRefresh;
   public final Callback1 onFocus;
   public final boolean onLoadMore;
   public final Modifier onDoubleClick;
   public final int onFork;
   public final int onMenuAction;

   public ScreenContent(List labels, List values, String title, Action0 onRetry, Callback1 onSelect, CallbackRef onDismiss, Callback1 onCancel, List options, String subtitle, Callback1 onDelete, Callback1 onEdit, Callback1 onUpdate, CallbackRef onTogglePinned, Callback1 onArchive, Callback1 onRename, Function2 onEvent, Set onRefresh, Callback1 onFocus, boolean onLoadMore, Modifier onDoubleClick, int onFork, int onMenuAction) {
      this.labels = labels;
      this.values = values;
      this.title = title;
      this.onRetry = onRetry;
      this.onSelect = onSelect;
      this.onDismiss = onDismiss;
      this.onCancel = onCancel;
      this.options = options;
      this.subtitle = subtitle;
      this.onDelete = onDelete;
      this.onEdit = onEdit;
      this.onUpdate = onUpdate;
      this.onTogglePinned = onTogglePinned;
      this.onArchive = onArchive;
      this.onRename = onRename;
      this.onEvent = onEvent;
      this.onRefresh = onRefresh;
      this.onFocus = onFocus;
      this.onLoadMore = onLoadMore;
      this.onDoubleClick = onDoubleClick;
      this.onFork = onFork;
      this.onMenuAction = onMenuAction;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer) composerArg;
      ((Integer) changedArg).intValue();
      // The first flag word is onFork OR-ed with 1 (0 becomes 1, 6 becomes 7) and passed through
      // updateChangedFlags. The second is onMenuAction passed through that call without the OR.
      // The incoming changed argument is cast, but its value is not used.
      int changed = ComposerUtils.updateChangedFlags(this.onFork | 1);
      int changedDefault = ComposerUtils.updateChangedFlags(this.onMenuAction);
      Modifier modifier = this.onDoubleClick;
      // Arguments follow field order, and many neighbouring values share a type such as Callback1,
      // so reordering them still compiles but hands callbacks to the wrong parameters.
      FileNodeMapper.map(
         this.labels,
         this.values,
         this.title,
         this.onRetry,
         this.onSelect,
         this.onDismiss,
         this.onCancel,
         this.options,
         this.subtitle,
         this.onDelete,
         this.onEdit,
         this.onUpdate,
         this.onTogglePinned,
         this.onArchive,
         this.onRename,
         this.onEvent,
         this.onRefresh,
         this.onFocus,
         this.onLoadMore,
         modifier,
         composer,
         changed,
         changedDefault
      );

      return UnitValue.INSTANCE;
   }
}
