/*
 * Calls one of two rendering functions, each taking a string, a long and content. Kind 0 animates
 * steps with an action. Kind 1 shows a labeled value with a second string. The argument field
 * holds the action for kind 0 and the second string for kind 1, and invoke casts it back to match.
 */
package app.chat;

import math.MathUtils;
import app.settings3.AppHelpers;

public final class ComposeLambda3 implements D3.e_2 {
    public final String text;
    public final D3.f_2 content;
    public final int changed;
    public final Object argument;
    public final long longValue;
    public final int kind;

    /**
     * Kind 0 accepts only Z.b_2 content, which is what lets case 0 cast content back to Z.b_2
     * safely.
     */
    public ComposeLambda3(long longValue, D3.a_2 action, String text, Z.b_2 content, int changed) {
        this.kind = 0;
        this.longValue = longValue;
        this.argument = action;
        this.text = text;
        this.content = content;
        this.changed = changed;
    }

    /**
     * Kind 1 keeps secondText in argument, and the default case casts it back to String.
     */
    public ComposeLambda3(String text, String secondText, long longValue, D3.f_2 content, int changed) {
        this.kind = 1;
        this.text = text;
        this.argument = secondText;
        this.longValue = longValue;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0:
                ((Integer) changedArg).getClass();
                // The stored changed value gets bit 0 set. For example, 2 becomes 3.
                int stepsFlags = R.d_2.g0(this.changed | 1);
                Z.b_2 composableLambda = (Z.b_2) this.content;
                MathUtils.animateSteps(this.longValue, (D3.a_2) this.argument, this.text, composableLambda, (R.q_2) composerArg, stepsFlags);
                return q3.y_2.a;
            // Kind 1 and any other kind value take this branch.
            default:
                ((Integer) changedArg).getClass();
                int labeledFlags = R.d_2.g0(this.changed | 1);
                long number = this.longValue;
                D3.f_2 contentRef = this.content;
                AppHelpers.showLabeledValue(this.text, (String) this.argument, number, contentRef, (R.q_2) composerArg, labeledFlags);
                return q3.y_2.a;
        }
    }
}
