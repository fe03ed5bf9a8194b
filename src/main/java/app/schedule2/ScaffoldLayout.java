/*
 * Builds a screen by handing O.C_2.a three wrapped content lambdas. They are LabelContent in mode
 * 0 for the title, an ActionHandler built with 4 and content, and a TokenKey. TokenKey receives
 * the click callback, every R.X_2 field, the schedule, the form and the three strings.
 */
package app.schedule2;

import app.webview.ActionHandler;
import schedule.Schedule;

public final class ScaffoldLayout implements D3.e_2 {
    public final D3.a_2 content;
    /**
     * May be null; LabelContent mode 0 then shows its other title resource.
     */
    public final Schedule state;
    public final ScheduleFormState theme;
    public final R.X_2 leading;
    public final R.X_2 trailing;
    public final D3.c_2 onClick;
    public final R.X_2 primaryState;
    public final String title;
    public final R.X_2 tertiaryState;
    public final R.X_2 secondaryState;
    public final R.X_2 contentState;
    public final R.X_2 actionState;
    public final String subtitle;
    public final R.X_2 footerState;
    public final String hint;

    public ScaffoldLayout(Schedule state, D3.a_2 content, ScheduleFormState theme, R.X_2 leading, R.X_2 trailing, D3.c_2 onClick, String title, String subtitle, String hint, R.X_2 primaryState, R.X_2 secondaryState, R.X_2 tertiaryState, R.X_2 contentState, R.X_2 actionState, R.X_2 footerState) {
        this.state = state;
        this.content = content;
        this.theme = theme;
        this.leading = leading;
        this.trailing = trailing;
        this.onClick = onClick;
        this.title = title;
        this.subtitle = subtitle;
        this.hint = hint;
        this.primaryState = primaryState;
        this.secondaryState = secondaryState;
        this.tertiaryState = tertiaryState;
        this.contentState = contentState;
        this.actionState = actionState;
        this.footerState = footerState;
    }

    @Override
    public final Object invoke(Object composerArg, Object changed) {
        R.q_2 composer = (R.q_2) composerArg;
        // Render unless recomposition can be skipped.
        if ((((Number) changed).intValue() & 3) != 2 || !composer.E()) {
            // Each lambda goes through Z.g_2.b with its own fixed integer key. Of the four values
            // given to O.I6.a, the first comes from field n of composer.l(O.D0_2.a) and the other
            // three from field o of the same lookup.
            O.C_2.a(Z.g_2.b(-1238687588, new LabelContent(this.state, 0), composer), null, Z.g_2.b(-554726882, new ActionHandler(4, this.content), composer), Z.g_2.b(-1710434169, new TokenKey(this.onClick, this.leading, this.trailing, this.primaryState, this.secondaryState, this.tertiaryState, this.contentState, this.actionState, this.footerState, this.state, this.theme, this.title, this.subtitle, this.hint), composer), 0.0f, null, O.I6.a(((O.B0_2) composer.l(O.D0_2.a)).n, ((O.B0_2) composer.l(O.D0_2.a)).o, ((O.B0_2) composer.l(O.D0_2.a)).o, ((O.B0_2) composer.l(O.D0_2.a)).o, composer, 2), composer, 3462, 178);
            return q3.y_2.a;
        }
        composer.T();
        return q3.y_2.a;
    }
}
