/*
 * On invoke, builds an f_2 from eventName, null and 6, hands it to eventBus through h_2.b, and
 * then calls onDone. Both switch branches do the same work, so kind does not change the result.
 */
package app.settings3;

import D0.h_2;
import D0.x0_2;
import D3.a_2;
import L0.f_2;
import q3.y_2;

public final class EmitEventAction implements a_2 {
    public final int kind;
    public final x0_2 eventBus;
    public final String eventName;
    public final a_2 onDone;

    public EmitEventAction(x0_2 eventBus, String eventName, a_2 onDone, int kind) {
        this.kind = kind;
        this.eventBus = eventBus;
        this.eventName = eventName;
        this.onDone = onDone;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            default:
                f_2 payload = new f_2(this.eventName, null, 6);
                ((h_2) this.eventBus).b(payload);
                // onDone runs only after b returns, and is skipped if b throws. eventBus must be
                // an h_2 at runtime, or the cast before b throws ClassCastException.
                this.onDone.invoke();
                return y_2.a;
            case 0:
                f_2 payload2 = new f_2(this.eventName, null, 6);
                ((h_2) this.eventBus).b(payload2);
                this.onDone.invoke();
                return y_2.a;
        }
    }
}
