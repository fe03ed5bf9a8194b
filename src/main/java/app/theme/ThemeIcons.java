/*
 * At class load, passes each of five entries from ThemeIconSpecs through E.e_2.a and keeps the
 * results as static fields with matching names, so each conversion runs only once.
 */
package app.theme;

public abstract class ThemeIcons {
    public static final E.d_2 fileIcon;
    public static final E.d_2 folderIcon;
    public static final E.d_2 gitIcon;
    public static final E.d_2 settingsIcon;
    public static final E.d_2 terminalIcon;

    static {
        fileIcon = E.e_2.a(ThemeIconSpecs.fileIcon);
        folderIcon = E.e_2.a(ThemeIconSpecs.folderIcon);
        gitIcon = E.e_2.a(ThemeIconSpecs.gitIcon);
        settingsIcon = E.e_2.a(ThemeIconSpecs.settingsIcon);
        terminalIcon = E.e_2.a(ThemeIconSpecs.terminalIcon);
    }
}
