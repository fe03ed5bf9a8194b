/*
 * Binds a ConfigOption to a one-argument callback so it can be fired with no arguments; invoke
 * passes the option, discards the callback's result and returns Unit.
 */
package app.ui;

import app.runtime.ConfigOption;

public final class ParamCallbackLambda implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final kotlin.jvm.functions.Function1 callback;
    public final ConfigOption item;

    public ParamCallbackLambda(kotlin.jvm.functions.Function1 callback, ConfigOption item, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        // The two kind branches are identical.
        switch (kind) {
            case 0:
                callback.invoke(item);
                return kotlin.Unit.INSTANCE;
            default:
                callback.invoke(item);
                return kotlin.Unit.INSTANCE;
        }
    }
}
