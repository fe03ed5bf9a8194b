/*
 * Turns a boolean into a Kotlin Function0. Kind 0 passes the negated flag to a Function1. Kind 1
 * runs a Function0 only when the flag is false.
 */
package app.chat;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class NegatedAction implements Function0 {
    public final Function target;
    public final boolean flag;
    public final int kind;

    public NegatedAction(Function1 callback, boolean flag) {
        this.kind = 0;
        this.target = callback;
        this.flag = flag;
    }

    public NegatedAction(boolean flag, Function0 action) {
        this.kind = 1;
        this.flag = flag;
        this.target = action;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((Function1) this.target).invoke(!this.flag);
                return Unit.INSTANCE;
            default:
                // With a flag of true, invoke does nothing but return Unit.
                if (!this.flag) {
                    ((Function0) this.target).invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
