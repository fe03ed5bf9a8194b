package app.theme;

import k0.t_2;

import r.H_2;

/**
 * Immutable set of 26 color values. Every instance in ThemePalettes is a single shared static
 * palette, so all fields are final.
 */
public final class ThemeColors {
    public final long accent;
    public final long accentBright;
    public final long accentForeground;
    public final long border;
    public final long borderAccent;
    public final long destructive;
    public final long diffAddition;
    public final long diffDeletion;
    public final long foreground;
    public final long foregroundExtraMuted;
    public final long foregroundMuted;
    public final long secondary;
    public final long statusError;
    public final long statusIdle;
    public final long statusPermission;
    public final long statusRunning;
    public final long statusUnread;
    public final long statusWaiting;
    public final long success;
    public final long surface0;
    public final long surface1;
    public final long surface2;
    public final long surface3;
    public final long surface4;
    public final long surfaceSidebar;
    public final long warning;

    /**
     * Parameters are positional and ordered differently from the field declarations. ThemePalettes
     * passes all 26 by position, so inserting or reordering a parameter shifts every later color
     * in every palette, and nothing fails to compile.
     */
    public ThemeColors(long surface0, long surface1, long surface2, long surface3, long surface4, long surfaceSidebar, long foreground, long foregroundMuted, long foregroundExtraMuted, long border, long borderAccent, long accent, long accentBright, long accentForeground, long secondary, long destructive, long success, long warning, long diffAddition, long diffDeletion, long statusRunning, long statusWaiting, long statusError, long statusPermission, long statusIdle, long statusUnread) {
        this.surface0 = surface0;
        this.surface1 = surface1;
        this.surface2 = surface2;
        this.surface3 = surface3;
        this.surface4 = surface4;
        this.surfaceSidebar = surfaceSidebar;
        this.foreground = foreground;
        this.foregroundMuted = foregroundMuted;
        this.foregroundExtraMuted = foregroundExtraMuted;
        this.border = border;
        this.borderAccent = borderAccent;
        this.accent = accent;
        this.accentBright = accentBright;
        this.accentForeground = accentForeground;
        this.secondary = secondary;
        this.destructive = destructive;
        this.success = success;
        this.warning = warning;
        this.diffAddition = diffAddition;
        this.diffDeletion = diffDeletion;
        this.statusRunning = statusRunning;
        this.statusWaiting = statusWaiting;
        this.statusError = statusError;
        this.statusPermission = statusPermission;
        this.statusIdle = statusIdle;
        this.statusUnread = statusUnread;
    }

    /**
     * Compares all 26 fields pairwise through t_2.c. A field left out of this chain is ignored
     * whenever palettes are compared.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ThemeColors)) {
            return false;
        }
        ThemeColors themeColors = (ThemeColors) other;
        return t_2.c(this.surface0, themeColors.surface0) && t_2.c(this.surface1, themeColors.surface1) && t_2.c(this.surface2, themeColors.surface2) && t_2.c(this.surface3, themeColors.surface3) && t_2.c(this.surface4, themeColors.surface4) && t_2.c(this.surfaceSidebar, themeColors.surfaceSidebar) && t_2.c(this.foreground, themeColors.foreground) && t_2.c(this.foregroundMuted, themeColors.foregroundMuted) && t_2.c(this.foregroundExtraMuted, themeColors.foregroundExtraMuted) && t_2.c(this.border, themeColors.border) && t_2.c(this.borderAccent, themeColors.borderAccent) && t_2.c(this.accent, themeColors.accent) && t_2.c(this.accentBright, themeColors.accentBright) && t_2.c(this.accentForeground, themeColors.accentForeground) && t_2.c(this.secondary, themeColors.secondary) && t_2.c(this.destructive, themeColors.destructive) && t_2.c(this.success, themeColors.success) && t_2.c(this.warning, themeColors.warning) && t_2.c(this.diffAddition, themeColors.diffAddition) && t_2.c(this.diffDeletion, themeColors.diffDeletion) && t_2.c(this.statusRunning, themeColors.statusRunning) && t_2.c(this.statusWaiting, themeColors.statusWaiting) && t_2.c(this.statusError, themeColors.statusError) && t_2.c(this.statusPermission, themeColors.statusPermission) && t_2.c(this.statusIdle, themeColors.statusIdle) && t_2.c(this.statusUnread, themeColors.statusUnread);
    }

    /**
     * Fields are folded in constructor order. Surface0 seeds the value times 31, and each H_2.b
     * step takes the next field up to statusPermission. Then statusIdle is added and the sum is
     * multiplied by 31, and statusUnread is added last without a multiplier. A new field has to go
     * into this chain and into equals together, and this method must never read a field that
     * equals skips.
     */
    public final int hashCode() {
        int hashCode = Long.hashCode(this.surface0) * 31;
        int ignored = t_2.h;
        return Long.hashCode(this.statusUnread) + ((Long.hashCode(this.statusIdle) + H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(H_2.b(hashCode, 31, this.surface1), 31, this.surface2), 31, this.surface3), 31, this.surface4), 31, this.surfaceSidebar), 31, this.foreground), 31, this.foregroundMuted), 31, this.foregroundExtraMuted), 31, this.border), 31, this.borderAccent), 31, this.accent), 31, this.accentBright), 31, this.accentForeground), 31, this.secondary), 31, this.destructive), 31, this.success), 31, this.warning), 31, this.diffAddition), 31, this.diffDeletion), 31, this.statusRunning), 31, this.statusWaiting), 31, this.statusError), 31, this.statusPermission)) * 31);
    }

    /**
     * Labels and their order mirror the constructor. Nothing ties the label text to the field
     * names, so renaming or adding a field means editing the strings here by hand.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("ThemeColors(surface0=");
        sb.append(t_2.i(this.surface0));
        sb.append(", surface1=");
        sb.append(t_2.i(this.surface1));
        sb.append(", surface2=");
        T1.a_2.B(sb, t_2.i(this.surface2), ", surface3=", t_2.i(this.surface3), ", surface4=");
        T1.a_2.B(sb, t_2.i(this.surface4), ", surfaceSidebar=", t_2.i(this.surfaceSidebar), ", foreground=");
        T1.a_2.B(sb, t_2.i(this.foreground), ", foregroundMuted=", t_2.i(this.foregroundMuted), ", foregroundExtraMuted=");
        T1.a_2.B(sb, t_2.i(this.foregroundExtraMuted), ", border=", t_2.i(this.border), ", borderAccent=");
        T1.a_2.B(sb, t_2.i(this.borderAccent), ", accent=", t_2.i(this.accent), ", accentBright=");
        T1.a_2.B(sb, t_2.i(this.accentBright), ", accentForeground=", t_2.i(this.accentForeground), ", secondary=");
        T1.a_2.B(sb, t_2.i(this.secondary), ", destructive=", t_2.i(this.destructive), ", success=");
        T1.a_2.B(sb, t_2.i(this.success), ", warning=", t_2.i(this.warning), ", diffAddition=");
        T1.a_2.B(sb, t_2.i(this.diffAddition), ", diffDeletion=", t_2.i(this.diffDeletion), ", statusRunning=");
        T1.a_2.B(sb, t_2.i(this.statusRunning), ", statusWaiting=", t_2.i(this.statusWaiting), ", statusError=");
        T1.a_2.B(sb, t_2.i(this.statusError), ", statusPermission=", t_2.i(this.statusPermission), ", statusIdle=");
        sb.append(t_2.i(this.statusIdle));
        sb.append(", statusUnread=");
        sb.append(t_2.i(this.statusUnread));
        sb.append(")");
        return sb.toString();
    }
}
