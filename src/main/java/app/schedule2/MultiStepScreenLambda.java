/*
 * Holds the arguments of one of three screen calls and makes that call when invoked with a
 * composer. The constructor chosen fixes variant: 0 for SchedulePickerDialog.ScheduleScreen, 1 for
 * StringRes.showChat, 2 for UiComponents.SessionSelectorScreen. The fields are shared across
 * variants, so a field's type and role depend on variant, and invoke casts each one back to what
 * that variant's constructor stored. Each call also receives flags with its low bit set and limit,
 * both passed through R.d_2.g0.
 */
package app.schedule2;

import java.util.List;
import java.util.Set;
import app.chat.StringRes;
import app.runtime.AntigravityControllerState;
import app.navigation.ActionInvoker;
import app.navigation.ActionReference;
import app.navigation.ChatActionDispatcher;
import app.navigation.ServiceModeHandler;
import schedule.Schedule;
import app.settings3.UiComponents;

public final class MultiStepScreenLambda implements D3.e_2 {
    /**
     * Set only by the constructors to 0, 1 or 2; any value other than 0 or 1 takes the
     * SessionSelectorScreen branch.
     */
    public final int variant;
    public final Object config;
    public final Object items;
    public final Object options;
    public final Object title;
    public final Object label;
    public final Object hint;
    public final Object tags;
    public final Object extras;
    public final q3.e_2 onResult;
    /**
     * Typed D3.c_2 in every variant; variant 1 stores a ServiceModeHandler here, which is
     * therefore a D3.c_2.
     */
    public final D3.c_2 callback;
    /**
     * Holds a D3.a_2 in variant 0, an ActionInvoker in variant 1 and a D3.c_2 in variant 2.
     */
    public final q3.e_2 state;
    public final int flags;
    public final int limit;

    /**
     * Variant 0: config is the Schedule, items, options, title and hint are lists, and tags and
     * extras are sets.
     */
    public MultiStepScreenLambda(Schedule config, List items, List options, List title, String label, Set tags, List hint, Set extras, D3.e_2 onResult, D3.c_2 callback, D3.a_2 state, int flags, int limit) {
        this.variant = 0;
        this.config = config;
        this.items = items;
        this.options = options;
        this.title = title;
        this.label = label;
        this.tags = tags;
        this.hint = hint;
        this.extras = extras;
        this.onResult = onResult;
        this.callback = callback;
        this.state = state;
        this.flags = flags;
        this.limit = limit;
    }

    /**
     * Variant 1 fills fields by position, not meaning: items, options, hint and label hold the
     * four ActionReference values, title holds the ChatActionDispatcher, tags and onResult hold
     * D3.a_2 callbacks, and extras holds a D3.c_2.
     */
    public MultiStepScreenLambda(AntigravityControllerState config, ActionInvoker state, ActionReference items, ServiceModeHandler callback, ActionReference options, ChatActionDispatcher title, ActionReference hint, ActionReference label, D3.a_2 tags, D3.c_2 extras, D3.a_2 onResult, int flags, int limit) {
        this.variant = 1;
        this.config = config;
        this.state = state;
        this.items = items;
        this.callback = callback;
        this.options = options;
        this.title = title;
        this.hint = hint;
        this.label = label;
        this.tags = tags;
        this.extras = extras;
        this.onResult = onResult;
        this.flags = flags;
        this.limit = limit;
    }

    /**
     * Variant 2 stores strings in config, title, label and hint; items and options are lists and
     * tags is a set.
     */
    public MultiStepScreenLambda(List items, List options, String label, String config, String title, Set tags, String hint, D3.c_2 callback, D3.e_2 onResult, D3.e_2 extras, D3.c_2 state, int flags, int limit) {
        this.variant = 2;
        this.items = items;
        this.options = options;
        this.label = label;
        this.config = config;
        this.title = title;
        this.tags = tags;
        this.hint = hint;
        this.callback = callback;
        this.onResult = onResult;
        this.extras = extras;
        this.state = state;
        this.flags = flags;
        this.limit = limit;
    }

    @Override
    public final Object invoke(Object composerArg, Object changed) {
        q3.y_2 unit;
        switch (this.variant) {
            case 0:
                R.q_2 composer = (R.q_2) composerArg;
                ((Integer) changed).intValue();
                int changedFlags = R.d_2.g0(this.flags | 1);
                int changedFlags2 = R.d_2.g0(this.limit);
                SchedulePickerDialog.ScheduleScreen((Schedule) this.config, (List) this.items, (List) this.options, (List) this.title, (String) this.label, (Set) this.tags, (List) this.hint, (Set) this.extras, (D3.e_2) this.onResult, this.callback, (D3.a_2) this.state, composer, changedFlags, changedFlags2);
                unit = q3.y_2.a;
                return unit;
            case 1:
                R.q_2 composer2 = (R.q_2) composerArg;
                ((Integer) changed).intValue();
                int changedFlags3 = R.d_2.g0(this.flags | 1);
                int changedFlags4 = R.d_2.g0(this.limit);
                // The locals restore the variant-1 constructor's types so showChat gets its
                // arguments in its own order, which differs from the field order.
                AntigravityControllerState antigravityControllerState = (AntigravityControllerState) this.config;
                ActionInvoker actionInvoker = (ActionInvoker) this.state;
                ActionReference actionReference = (ActionReference) this.items;
                ServiceModeHandler serviceModeHandler = (ServiceModeHandler) this.callback;
                ActionReference actionReference2 = (ActionReference) this.options;
                ChatActionDispatcher chatActionDispatcher = (ChatActionDispatcher) this.title;
                ActionReference actionReference3 = (ActionReference) this.hint;
                StringRes.showChat(antigravityControllerState, actionInvoker, actionReference, serviceModeHandler, actionReference2, chatActionDispatcher, actionReference3, (ActionReference) this.label, (D3.a_2) this.tags, (D3.c_2) this.extras, (D3.a_2) this.onResult, composer2, changedFlags3, changedFlags4);
                unit = q3.y_2.a;
                return unit;
            default:
                R.q_2 composer3 = (R.q_2) composerArg;
                ((Integer) changed).intValue();
                int changedFlags5 = R.d_2.g0(this.flags | 1);
                int changedFlags6 = R.d_2.g0(this.limit);
                // The argument order matches the variant-2 constructor exactly, so config and
                // title are strings here.
                UiComponents.SessionSelectorScreen((List) this.items, (List) this.options, (String) this.label, (String) this.config, (String) this.title, (Set) this.tags, (String) this.hint, this.callback, (D3.e_2) this.onResult, (D3.e_2) this.extras, (D3.c_2) this.state, composer3, changedFlags5, changedFlags6);
                unit = q3.y_2.a;
                return unit;
        }
    }
}
