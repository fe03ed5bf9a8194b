/*
 * Stateless singleton content that calls O.E2_2.b with Y2.Y_2.c0() and the value Z2.b_2.c0 returns
 * for a fixed id.
 */
package app.voice;

public final class ScreenContent implements D3.e_2 {
    public static final ScreenContent INSTANCE = new ScreenContent();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        R.q_2 $composer = (R.q_2) obj;
        // When the low two bits equal 2 and E() is true, T() runs and the call is skipped.
        if ((((Number) obj2).intValue() & 3) == 2 && $composer.E()) {
            $composer.T();
        } else {
            O.E2_2.b(Y2.Y_2.c0(), Z2.b_2.c0(2131755383, $composer), null, 0L, $composer, 0, 12);
        }
        return q3.y_2.a;
    }
}
