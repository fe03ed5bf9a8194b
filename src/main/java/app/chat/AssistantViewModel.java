/*
 * Packs one of nine small UI callbacks into a single Action0. The variant picks a branch, and
 * first and second hold that branch's two captured values, cast back to their real types when
 * invoke runs. Most branches either pass second, or an id read from it, to a Callback1 held in
 * first, or store first into a MutableState held in second. Variant 5 instead builds an
 * HttpCallExecutor from the pair and returns what it yields. Variants 0 to 7 have their own
 * branch, and any other value takes the default branch.
 */
package app.chat;

import app.runtime.ChatAgent;
import app.settings3.ApiClientHolder;
import app.settings3.HttpCallExecutor;
import com.dalvaro.andcode.core.api.OpenCodeFileNode;
import functions.Action0;
import functions.Callback1;
import okhttp3.Request;
import result.UnitValue;
import runtime.MutableState;
import schedule.Schedule;
import schedule.ScheduleRun;

public final class AssistantViewModel implements Action0 {
    public final int variant;
    public final Object first;
    public final Object second;

    public AssistantViewModel(Object first, int variant, Object second) {
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // The casts succeed only if the constructor got values of the types the chosen variant
        // expects. A mismatch throws ClassCastException here, not at construction.
        switch (variant) {
            case 0:
                ((Callback1) first).invoke((Identifiable) second);
                return UnitValue.value;
            case 1:
                ((MutableState) second).setValue((SessionStatus) first);
                return UnitValue.value;
            case 2:
                ((Callback1) first).invoke(((SubagentInfo) second).id);
                return UnitValue.value;
            case 3:
                ((MutableState) second).setValue((Schedule) first);
                return UnitValue.value;
            case 4:
                ((Callback1) first).invoke((ScheduleRun) second);
                return UnitValue.value;
            case 5:
                return new HttpCallExecutor((ApiClientHolder) first, (Request) second, 0).invoke();
            case 6:
                ((Callback1) first).invoke(((ChatAgent) second).id);
                return UnitValue.value;
            case 7:
                ((MutableState) second).setValue((ChatAgent) first);
                return UnitValue.value;
            default:
                ((Callback1) first).invoke((OpenCodeFileNode) second);
                return UnitValue.value;
        }
    }
}
