package app.theme;

import Q0.F_2;
import Q0.s_2;
import Q0.z_2;

import r3.l_2;

public abstract class DefaultIcons {
    public static final s_2 iconSet;

    static {
        // font resource ids
        F_2[] fonts = {Z2.b_2.j(2131230721, z_2.l), Z2.b_2.j(2131230720, z_2.o)};
        // Both font entries feed one s_2, built once at class load and shared.
        iconSet = new s_2(l_2.y(fonts));
    }
}
