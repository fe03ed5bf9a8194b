/*
 * Composable lambda that draws one captured string through one of fifteen renderers, chosen by
 * variant. The renderers cover folder state, icons, a web view, text, dates, markdown lines,
 * comparisons, error texts, an agent screen, section titles, and patch text or diffs. kind is the
 * string handed to every renderer, and flags are the changed flags captured from the original
 * call. Variants 0 to 13 each map to their own renderer, and any other value falls to
 * renderPatchDiff.
 */
package app.chat;

import app.runtime.AppIcons;
import app.schedule2.DateFormats;
import app.settings3.AgentScreen;
import app.settings3.ClaudeScreens;
import app.settings3.Comparisons;
import app.settings3.UiComponents;
import app.settings3.UiHelpers;
import app.ui.CodeViewerComposablesKt;
import app.webview.WebViewUtils;
import functions.Function2;
import panels.DetailPanels;
import result.UnitValue;
import runtime.Composer;
import runtime.ComposerUtils;

public final class ComposeCallback implements Function2 {
    public final int variant;
    public final String kind;
    public final int flags;

    public ComposeCallback(String kind, int flags, int variant) {
        this.variant = variant;
        this.kind = kind;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        int variant = this.variant;
        // Both casts run before the switch, so the first argument must be a Composer and the
        // second an Integer for every variant alike.
        Composer composer = (Composer) o;
        ((Integer) o1).intValue();
        switch (variant) {
            case 0:
                {
                    // Every branch derives its flags the same way: bit 0 of the captured flags is
                    // set, so 4 becomes 5, and the result goes through
                    // ComposerUtils.updateChangedFlags.
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    FolderComposables.FolderState(kind, composer, changed);
                    return UnitValue.value;
                }
            case 1:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    // AppIcons has two string renderers: this branch uses renderIcon, and variant
                    // 5 uses render.
                    AppIcons.renderIcon(kind, composer, changed);
                    return UnitValue.value;
                }
            case 2:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    WebViewUtils.renderWebView(kind, composer, changed);
                    return UnitValue.value;
                }
            case 3:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    DetailPanels.renderText(kind, composer, changed);
                    return UnitValue.value;
                }
            case 4:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    DateFormats.renderDate(kind, composer, changed);
                    return UnitValue.value;
                }
            case 5:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    AppIcons.render(kind, composer, changed);
                    return UnitValue.value;
                }
            case 6:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    UiComponents.MarkdownLine(kind, composer, changed);
                    return UnitValue.value;
                }
            case 7:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    Comparisons.renderComparison(kind, composer, changed);
                    return UnitValue.value;
                }
            case 8:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    // ClaudeScreens and UiHelpers each have a renderErrorText; this branch uses
                    // the ClaudeScreens one, and variant 11 uses the UiHelpers one.
                    ClaudeScreens.renderErrorText(kind, composer, changed);
                    return UnitValue.value;
                }
            case 9:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    CodeViewerComposablesKt.ErrorMessage(kind, composer, changed);
                    return UnitValue.value;
                }
            case 10:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    AgentScreen.render(kind, composer, changed);
                    return UnitValue.value;
                }
            case 11:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    UiHelpers.renderErrorText(kind, composer, changed);
                    return UnitValue.value;
                }
            case 12:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    UiHelpers.renderSectionTitle(kind, composer, changed);
                    return UnitValue.value;
                }
            case 13:
                {
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    UiHelpers.renderPatchText(kind, composer, changed);
                    return UnitValue.value;
                }
            default:
                {
                    // This branch covers 14 and every other value outside 0 to 13, including
                    // negatives.
                    int changed = ComposerUtils.updateChangedFlags(flags | 1);
                    UiHelpers.renderPatchDiff(kind, composer, changed);
                    return UnitValue.value;
                }
        }
    }
}
