package app.ui;

import app.runtime.DeviceItem;

/**
 * Passes the DeviceItem captured at construction to callback. Both kinds behave the same, and the
 * item is never re-read.
 */
public final class ParamCallbackLambda implements D3.a_2 {
    public final int kind;
    public final D3.c_2 callback;
    public final DeviceItem item;

    public ParamCallbackLambda(D3.c_2 callback, DeviceItem item, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                callback.invoke(item);
                return q3.y_2.a;
            default:
                callback.invoke(item);
                return q3.y_2.a;
        }
    }
}
