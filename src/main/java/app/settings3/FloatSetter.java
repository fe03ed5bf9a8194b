/*
 * Unboxes a Float argument, passes it to target.i and returns y_2.a. All four switch branches are
 * identical, so kind has no effect on what happens.
 */
package app.settings3;

import D3.c_2;
import R.b0_2;
import q3.y_2;

public final class FloatSetter implements c_2 {
    public final int kind;
    public final b0_2 target;

    public FloatSetter(b0_2 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke(Object value) {
        switch (this.kind) {
            case 1: {
                // value must be a non-null Float. Any other type throws ClassCastException, and
                // null throws NullPointerException during unboxing. For example, 0.5f reaches
                // target.i as 0.5f.
                float v = ((Float) value).floatValue();
                this.target.i(v);
                return y_2.a;
            }
            case 0: {
                float v = ((Float) value).floatValue();
                this.target.i(v);
                return y_2.a;
            }
            case 2: {
                float v = ((Float) value).floatValue();
                this.target.i(v);
                return y_2.a;
            }
            default: {
                float v = ((Float) value).floatValue();
                this.target.i(v);
                return y_2.a;
            }
        }
    }
}
