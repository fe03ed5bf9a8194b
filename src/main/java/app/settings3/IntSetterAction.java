/*
 * Reads the current value from source, passes it to setter as an Integer, and then sets flag to
 * false.
 */
package app.settings3;

import D3.a_2;
import D3.c_2;
import R.b0_2;
import R.X_2;
import q3.y_2;

public final class IntSetterAction implements a_2 {
    public final int kind;
    public final c_2 setter;
    public final b0_2 source;
    public final X_2 flag;

    public IntSetterAction(c_2 setter, b0_2 source, X_2 flag, int kind) {
        this.kind = kind;
        this.setter = setter;
        this.source = source;
        this.flag = flag;
    }

    // every kind passes the current value on and closes the picker
    public Object invoke() {
        // The int cast narrows whatever source.g returns before boxing, so setter always receives
        // an Integer.
        Integer v = (int) this.source.g();
        this.setter.invoke(v);
        Boolean b = Boolean.FALSE;
        // flag changes only after setter returns; if setter throws, flag keeps its old value.
        this.flag.setValue(b);
        return y_2.a;
    }
}
