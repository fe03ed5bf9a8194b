/*
 * Passes a stored ChatImageSource to a Kotlin Function1 and returns Unit. Both kind branches make
 * the same call, so the kind does not change what the callback receives.
 */
package app.chat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ValueAction implements Function0 {
    public final Function1 callback;
    public final ChatImageSource source;
    public final int kind;

    public ValueAction(Function1 callback, ChatImageSource source, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.source);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.source);
                return Unit.INSTANCE;
        }
    }
}
