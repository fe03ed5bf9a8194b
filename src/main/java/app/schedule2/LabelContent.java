/*
 * Content lambda that draws one line of text: mode 0 shows a string resource picked by whether
 * source is null, and any other mode shows source.displayName(). Both branches take the text style
 * from the same composer.l(O.K6.a) lookup and skip drawing under the same changed-bits test.
 */
package app.schedule2;

import app.chat.StringRes;
import schedule.Schedule;

public final class LabelContent implements D3.e_2 {
    public final int mode;
    /**
     * Null is allowed only in mode 0; the other mode calls displayName() on it and would throw
     * NullPointerException.
     */
    public final Schedule source;

    public LabelContent(Schedule source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object invoke(Object composerArg, Object changed) {
        switch (this.mode) {
            case 0:
                R.q_2 composer = (R.q_2) composerArg;
                // Skip recomposition when nothing changed.
                if ((((Number) changed).intValue() & 3) == 2 && composer.E()) {
                    composer.T();
                } else {
                    // The title string resource depends on whether a schedule is being edited.
                    O.b6.b(StringRes.getString(this.source == null ? 2131756068 : 2131756050, composer), null, 0L, 0L, null, Q0.z_2.n, null, 0L, null, null, 0L, 0, false, 0, 0, null, ((O.J6) composer.l(O.K6.a)).g, composer, 196608, 0, 65502);
                }
                return q3.y_2.a;
            default:
                R.q_2 composer2 = (R.q_2) composerArg;
                // Same skip test as mode 0: the low two bits of changed equal 2 and composer.E()
                // returns true.
                if ((((Number) changed).intValue() & 3) == 2 && composer2.E()) {
                    composer2.T();
                } else {
                    O.b6.b(this.source.displayName(), null, 0L, 0L, null, Q0.z_2.n, null, 0L, null, null, 0L, 2, false, 1, 0, null, ((O.J6) composer2.l(O.K6.a)).g, composer2, 196608, 3120, 55262);
                }
                return q3.y_2.a;
        }
    }
}
