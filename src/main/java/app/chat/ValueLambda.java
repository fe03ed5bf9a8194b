/*
 * Stores arguments for one of two settings functions and calls it on invoke. The constructor used
 * fixes the kind. The first builds a renderSettingValue call from two Strings, a
 * SubscriptionRateLimit, two booleans and two actions. The second builds a renderSessionList call
 * from a List, a Set, two booleans and three callbacks. Both shapes share the same fields, with
 * different types in each.
 */
package app.chat;

import java.util.List;
import java.util.Set;

public final class ValueLambda implements D3.e_2 {
    public final int kind;
    public final int $changed;
    public final Object $content;
    public final boolean $enableFlagSet;
    /**
     * $onClick and $onLongClick are typed q3.e_2, yet they receive D3.a_2 in one constructor and
     * D3.c_2 in the other. This compiles only because both types are assignable to q3.e_2, and
     * invoke casts them back.
     */
    public final q3.e_2 $onClick;
    public final q3.e_2 $onLongClick;
    public final Object $style;
    public final boolean $tooltipState;
    public final Object $value;

    public ValueLambda(String str, app.agent.status.SubscriptionRateLimit rateLimit, String str2, boolean z, boolean z2, D3.a_2 action0, D3.a_2 action02, int i) {
        this.kind = 0;
        this.$value = str;
        this.$style = rateLimit;
        this.$content = str2;
        this.$enableFlagSet = z;
        this.$tooltipState = z2;
        this.$onClick = action0;
        this.$onLongClick = action02;
        this.$changed = i;
    }

    public ValueLambda(List list, Set set, boolean z, boolean z2, D3.c_2 callback1, D3.c_2 callback12, D3.c_2 callback13, int i) {
        this.kind = 1;
        this.$value = list;
        this.$content = set;
        this.$enableFlagSet = z;
        this.$tooltipState = z2;
        // In this shape $style holds the first callback, and it is passed fifth to
        // renderSessionList, before $onClick and $onLongClick.
        this.$style = callback1;
        this.$onClick = callback12;
        this.$onLongClick = callback13;
        this.$changed = i;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                R.q_2 composer = (R.q_2) p1;
                ((Integer) p2).intValue();
                int updatedFlags = R.d_2.g0(this.$changed | 1);
                app.settings2.ModelKeys.renderSettingValue((String) this.$value, (app.agent.status.SubscriptionRateLimit) this.$style, (String) this.$content, this.$enableFlagSet, this.$tooltipState, (D3.a_2) this.$onClick, (D3.a_2) this.$onLongClick, composer, updatedFlags);
                return q3.y_2.a;
            default:
                R.q_2 composer2 = (R.q_2) p1;
                ((Integer) p2).intValue();
                int updatedFlags2 = R.d_2.g0(this.$changed | 1);
                app.settings3.ClaudeScreens.renderSessionList((List) this.$value, (Set) this.$content, this.$enableFlagSet, this.$tooltipState, (D3.c_2) this.$style, (D3.c_2) this.$onClick, (D3.c_2) this.$onLongClick, composer2, updatedFlags2);
                return q3.y_2.a;
        }
    }
}
