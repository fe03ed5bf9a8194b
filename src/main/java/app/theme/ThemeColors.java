/*
 * Holds one full UI colour palette: twenty-six colour longs covering surfaces, foregrounds,
 * borders, accents, named roles such as destructive, success and warning, diff lines and status
 * markers. Instances are immutable and built positionally by ThemePalettes. equals, hashCode and
 * toString all cover every field, so two palettes with identical colours compare equal and hash
 * alike, whichever constant they came from.
 */
package app.theme;



public final class ThemeColors {
    /**
     * Every field holds a colour as the long returned by ColorKt.Color. Fields are declared
     * alphabetically here, while the constructor takes them in a different, grouped order.
     */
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
     * Takes all twenty-six colours in a fixed grouped order: six surfaces, three foregrounds, two
     * borders, three accents, then secondary, destructive, success and warning, two diff colours,
     * and six statuses ending with statusIdle and statusUnread. Every palette in ThemePalettes
     * relies on this order by position. All parameters are long, so reordering them here or there
     * compiles without error but swaps colours.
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
     * Compares the fields one by one with ==, in constructor order, and returns false at the first
     * colour that differs. Anything that is not a ThemeColors, null included, is unequal.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ThemeColors)) {
            return false;
        }
        ThemeColors themeColors = (ThemeColors) other;
        return this.surface0 == themeColors.surface0 && this.surface1 == themeColors.surface1 && this.surface2 == themeColors.surface2 && this.surface3 == themeColors.surface3 && this.surface4 == themeColors.surface4 && this.surfaceSidebar == themeColors.surfaceSidebar && this.foreground == themeColors.foreground && this.foregroundMuted == themeColors.foregroundMuted && this.foregroundExtraMuted == themeColors.foregroundExtraMuted && this.border == themeColors.border && this.borderAccent == themeColors.borderAccent && this.accent == themeColors.accent && this.accentBright == themeColors.accentBright && this.accentForeground == themeColors.accentForeground && this.secondary == themeColors.secondary && this.destructive == themeColors.destructive && this.success == themeColors.success && this.warning == themeColors.warning && this.diffAddition == themeColors.diffAddition && this.diffDeletion == themeColors.diffDeletion && this.statusRunning == themeColors.statusRunning && this.statusWaiting == themeColors.statusWaiting && this.statusError == themeColors.statusError && this.statusPermission == themeColors.statusPermission && this.statusIdle == themeColors.statusIdle && this.statusUnread == themeColors.statusUnread;
    }

    /**
     * Follows the usual 31-multiplier scheme in constructor order. surface0's hash times 31 seeds
     * the chain, and hashStep folds in surface1 through statusPermission. statusIdle is then added
     * and the sum multiplied by 31 inline, and statusUnread is added last without multiplying. For
     * a two-field class the same scheme would give hash(a) * 31 + hash(b). Only consistency with
     * equals matters, and int overflow simply wraps.
     */
    public final int hashCode() {
        int hashCode = Long.hashCode(this.surface0) * 31;
        return Long.hashCode(this.statusUnread) + ((Long.hashCode(this.statusIdle) + hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashStep(hashCode, 31, this.surface1), 31, this.surface2), 31, this.surface3), 31, this.surface4), 31, this.surfaceSidebar), 31, this.foreground), 31, this.foregroundMuted), 31, this.foregroundExtraMuted), 31, this.border), 31, this.borderAccent), 31, this.accent), 31, this.accentBright), 31, this.accentForeground), 31, this.secondary), 31, this.destructive), 31, this.success), 31, this.warning), 31, this.diffAddition), 31, this.diffDeletion), 31, this.statusRunning), 31, this.statusWaiting), 31, this.statusError), 31, this.statusPermission)) * 31);
    }

    /** One step of the data-class hash: adds the colour's hash, then multiplies. */
    private static int hashStep(int hash, int factor, long color) {
        return (hash + Long.hashCode(color)) * factor;
    }

    /**
     * Renders every field as name=value in constructor order, with each colour formatted by
     * ColorText.text, and encloses the list in "ThemeColors(" and ")".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("ThemeColors(surface0=");
        sb.append(ColorText.text(this.surface0));
        sb.append(", surface1=");
        sb.append(ColorText.text(this.surface1));
        sb.append(", surface2=");
        sb.append(ColorText.text(this.surface2)).append(", surface3=").append(ColorText.text(this.surface3)).append(", surface4=");
        sb.append(ColorText.text(this.surface4)).append(", surfaceSidebar=").append(ColorText.text(this.surfaceSidebar)).append(", foreground=");
        sb.append(ColorText.text(this.foreground)).append(", foregroundMuted=").append(ColorText.text(this.foregroundMuted)).append(", foregroundExtraMuted=");
        sb.append(ColorText.text(this.foregroundExtraMuted)).append(", border=").append(ColorText.text(this.border)).append(", borderAccent=");
        sb.append(ColorText.text(this.borderAccent)).append(", accent=").append(ColorText.text(this.accent)).append(", accentBright=");
        sb.append(ColorText.text(this.accentBright)).append(", accentForeground=").append(ColorText.text(this.accentForeground)).append(", secondary=");
        sb.append(ColorText.text(this.secondary)).append(", destructive=").append(ColorText.text(this.destructive)).append(", success=");
        sb.append(ColorText.text(this.success)).append(", warning=").append(ColorText.text(this.warning)).append(", diffAddition=");
        sb.append(ColorText.text(this.diffAddition)).append(", diffDeletion=").append(ColorText.text(this.diffDeletion)).append(", statusRunning=");
        sb.append(ColorText.text(this.statusRunning)).append(", statusWaiting=").append(ColorText.text(this.statusWaiting)).append(", statusError=");
        sb.append(ColorText.text(this.statusError)).append(", statusPermission=").append(ColorText.text(this.statusPermission)).append(", statusIdle=");
        sb.append(ColorText.text(this.statusIdle));
        sb.append(", statusUnread=");
        sb.append(ColorText.text(this.statusUnread));
        sb.append(")");
        return sb.toString();
    }
}
