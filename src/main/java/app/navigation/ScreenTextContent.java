/*
 * Provides twelve shared two-argument bodies that differ only by classId, which picks one branch
 * of a switch. Ten branches resolve a string resource through Z2.b_2.c0 with the first argument
 * and pass it to b6.b, while classId 7 and 10 instead call E2_2.b with the expand or collapse
 * description string and a modifier built with 20. Every branch first tests the low bits of the
 * second argument and may call T() on the first argument instead of its content.
 */
package app.navigation;

import O.E2_2;
import O.b6;

/**
 * Instances carry only classId; the twelve constants below cover ids 0 to 11 exactly once each.
 */
public final class ScreenTextContent implements D3.e_2 {
    /**
     * Constants are listed by name, not by id; labelEighth has id 7, which is the expand-icon
     * branch rather than a string label.
     */
    public static final ScreenTextContent labelEighth = new ScreenTextContent(7);
    public static final ScreenTextContent labelEleventh = new ScreenTextContent(10);
    public static final ScreenTextContent labelFifth = new ScreenTextContent(4);
    public static final ScreenTextContent labelFirst = new ScreenTextContent(0);
    public static final ScreenTextContent labelFourth = new ScreenTextContent(3);
    public static final ScreenTextContent labelNinth = new ScreenTextContent(8);
    public static final ScreenTextContent labelSecond = new ScreenTextContent(1);
    public static final ScreenTextContent labelSeventh = new ScreenTextContent(6);
    public static final ScreenTextContent labelSixth = new ScreenTextContent(5);
    public static final ScreenTextContent labelTenth = new ScreenTextContent(9);
    public static final ScreenTextContent labelThird = new ScreenTextContent(2);
    /**
     * Id 11 has no case of its own and reaches default, which uses the general permissions group
     * title string.
     */
    public static final ScreenTextContent labelTwelfth = new ScreenTextContent(11);
    /**
     * Fixed at construction and switched on by every invoke; any id outside 0 to 10 lands in
     * default.
     */
    public final int classId;

    public ScreenTextContent(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both arguments are cast unchecked: the first must be an R.q_2 and the second a Number,
        // or a ClassCastException is thrown.
        switch (this.classId) {
            case 0:
                R.q_2 composer = (R.q_2) obj;
                // The content is skipped only when both conditions hold: the second argument
                // masked with 3 equals 2 and E() returns true, in which case T() is called
                // instead. Example: 6 & 3 = 2, so with E() true b6.b is not called; 5 & 3 = 1, so
                // b6.b always runs.
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.E()) {
                    // The resource id is the only thing that varies across the text branches;
                    // every other argument is the same in each, so a new label branch can copy
                    // this call.
                    b6.b(Z2.b_2.c0(com.dalvaro.andcode.R.string.session_new_text_session, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.T();
                }
                break;
            case 1:
                R.q_2 composer2 = (R.q_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer2.E()) {
                    b6.b(Z2.b_2.c0(com.dalvaro.andcode.R.string.settings_permissions_group_notifications_title, composer2), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer2, 0, 0, 131070);
                    break;
                } else {
                    composer2.T();
                }
                break;
            case 2:
                R.q_2 composer3 = (R.q_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer3.E()) {
                    b6.b(Z2.b_2.c0(com.dalvaro.andcode.R.string.settings_permissions_group_app_sources_title, composer3), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer3, 0, 0, 131070);
                    break;
                } else {
                    composer3.T();
                }
                break;
            case 3:
                R.q_2 composer4 = (R.q_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer4.E()) {
                    b6.b(Z2.b_2.c0(com.dalvaro.andcode.R.string.settings_permissions_group_voice_assistant_title, composer4), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer4, 0, 0, 131070);
                    break;
                } else {
                    composer4.T();
                }
                break;
            case 4:
                R.q_2 composer5 = (R.q_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer5.E()) {
                    b6.b(Z2.b_2.c0(com.dalvaro.andcode.R.string.settings_permissions_group_local_files_title, composer5), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer5, 0, 0, 131070);
                    break;
                } else {
                    composer5.T();
                }
                break;
            case 5:
                R.q_2 composer6 = (R.q_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer6.E()) {
                    b6.b(Z2.b_2.c0(com.dalvaro.andcode.R.string.settings_permissions_group_permissions_title, composer6), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer6, 0, 0, 131070);
                    break;
                } else {
                    composer6.T();
                }
                break;
            case 6:
                R.q_2 composer7 = (R.q_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer7.E()) {
                    b6.b(Z2.b_2.c0(com.dalvaro.andcode.R.string.settings_permissions_group_flets_title, composer7), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer7, 0, 0, 131070);
                    break;
                } else {
                    composer7.T();
                }
                break;
            case 7:
                R.q_2 composer8 = (R.q_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer8.E()) {
                    // Unlike the collapse branch, this passes a value read through l(O.D0_2.a) on
                    // the composer and 0 as the last int; the collapse branch passes 0L and 8 in
                    // those places.
                    E2_2.b(j3.n7.U(), Z2.b_2.c0(com.dalvaro.andcode.R.string.icon_description_expand, composer8), androidx.compose.foundation.layout.c_2.n(d0.n_2.b, 20), ((O.B0_2) composer8.l(O.D0_2.a)).a, composer8, 384, 0);
                    break;
                } else {
                    composer8.T();
                }
                break;
            case 8:
                R.q_2 composer9 = (R.q_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer9.E()) {
                    b6.b(Z2.b_2.c0(com.dalvaro.andcode.R.string.settings_ai_providers_group_copilot, composer9), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer9, 0, 0, 131070);
                    break;
                } else {
                    composer9.T();
                }
                break;
            case 9:
                R.q_2 composer10 = (R.q_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer10.E()) {
                    b6.b(Z2.b_2.c0(com.dalvaro.andcode.R.string.settings_ai_providers_group_nano_gpt, composer10), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer10, 0, 0, 131070);
                    break;
                } else {
                    composer10.T();
                }
                break;
            case 10:
                R.q_2 composer11 = (R.q_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer11.E()) {
                    // Same 20 modifier as the expand branch, but built around Y2.Y_2.c0() and the
                    // collapse description string.
                    E2_2.b(Y2.Y_2.c0(), Z2.b_2.c0(com.dalvaro.andcode.R.string.icon_description_collapse, composer11), androidx.compose.foundation.layout.c_2.n(d0.n_2.b, 20), 0L, composer11, 384, 8);
                    break;
                } else {
                    composer11.T();
                }
                break;
            default:
                R.q_2 composer12 = (R.q_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer12.E()) {
                    // Reached for id 11 and any unexpected id, so a wrong classId yields the
                    // general title instead of an error.
                    b6.b(Z2.b_2.c0(com.dalvaro.andcode.R.string.settings_permissions_group_general_title, composer12), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer12, 0, 0, 131070);
                    break;
                } else {
                    composer12.T();
                }
                break;
        }
        // Every branch, skipped or not, returns the same q3.y_2.a value.
        return q3.y_2.a;
    }
}
