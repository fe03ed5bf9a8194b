/*
 * Lays out a settings page as six titled sections. For each section, a resolved string resource
 * and a content object wrapped by g_2.b are passed to AppScreensKt.renderSectionTitle. The class
 * only carries state: its 49 final fields split into six separate groups. Each group goes to
 * exactly one section's content object: TitleActionContent, ServerDetailsContent,
 * ConfirmActionContent, SliderSettingsContent, SettingsScreen or FlagsContent. These content
 * objects are built anew on each invoke that passes the flag check.
 */
package app.settings3;

import app.chat.SettingsScreen;
import app.chat.StringRes;
import D3.a_2;
import D3.c_2;
import D3.e_2;
import R.q_2;
import R.X_2;
import Z.g_2;
import q3.y_2;

public final class SettingsScreenContent implements e_2 {
    /**
     * onTitleAction, titleEnabled, onToggleAction and toggleEnabled go only to TitleActionContent,
     * in the first section.
     */
    public final a_2 onTitleAction;
    public final boolean titleEnabled;
    public final a_2 onToggleAction;
    public final boolean toggleEnabled;
    /**
     * onAction1 breaks the pattern of this run: it goes to ConfirmActionContent in the third
     * section, while onAction2 to onAction5 go to SettingsScreen in the fifth.
     */
    public final a_2 onAction1;
    public final a_2 onAction2;
    public final a_2 onAction3;
    public final a_2 onAction4;
    public final a_2 onAction5;
    /**
     * flagR and onFlagChange also go to SettingsScreen, along with onAction6, onAction7 and
     * onAction8.
     */
    public final boolean flagR;
    public final c_2 onFlagChange;
    public final a_2 onAction6;
    public final c_2 onCheckChange;
    /**
     * onRadioAction goes to FlagsContent in the last section, while radioEnabled goes to
     * SliderSettingsContent in the fourth. The field names do not show which section uses a field.
     */
    public final a_2 onRadioAction;
    public final boolean radioEnabled;
    /**
     * radioEnabled and the seven fields from onDropdownChange through dropdownLabelState are the
     * eight values given to SliderSettingsContent.
     */
    public final c_2 onDropdownChange;
    public final int dropdownIndex;
    public final boolean dropdownOpen;
    public final c_2 onDropdownSelect;
    public final int dropdownCount;
    public final X_2 dropdownState;
    public final X_2 dropdownLabelState;
    /**
     * flagV, flagX and flagZ, with onFlagChange2 to onFlagChange4, go to FlagsContent together
     * with onRadioAction, onAction9 and onAction10.
     */
    public final boolean flagV;
    public final c_2 onFlagChange2;
    public final boolean flagX;
    public final c_2 onFlagChange3;
    public final boolean flagZ;
    public final c_2 onFlagChange4;
    public final a_2 onAction7;
    public final a_2 onAction8;
    public final a_2 onAction9;
    public final a_2 onAction10;
    /**
     * The ten values from titleText through pageLabelState all go to ServerDetailsContent in the
     * second section.
     */
    public final String titleText;
    public final String subtitleText;
    public final int pageCount;
    public final int pageIndex;
    public final String pageLabel;
    public final X_2 titleState;
    public final X_2 subtitleState;
    public final X_2 pageCountState;
    public final X_2 pageIndexState;
    public final X_2 pageLabelState;
    /**
     * These seven values, plus onCheckChange and onAction1, feed ConfirmActionContent. They go in
     * this order: valueText, onValueChange, valueEnabled, onSliderChange, summaryText,
     * onSummaryChange, summaryEnabled, onCheckChange, onAction1.
     */
    public final String valueText;
    public final String summaryText;
    public final boolean valueEnabled;
    public final boolean summaryEnabled;
    public final c_2 onValueChange;
    public final c_2 onSliderChange;
    public final c_2 onSummaryChange;

    /**
     * The parameters follow the order in which the six sections use the values, not the field
     * order. The first four feed section one, the next ten section two, and so on, so onAction1 is
     * the 23rd parameter although it is declared fifth. Many neighbouring parameters share a type,
     * so swapped arguments still compile.
     */
    public SettingsScreenContent(
        a_2 onTitleAction, boolean titleEnabled, a_2 onToggleAction, boolean toggleEnabled,
        String titleText, String subtitleText, int pageCount, int pageIndex, String pageLabel,
        X_2 titleState, X_2 subtitleState, X_2 pageCountState, X_2 pageIndexState, X_2 pageLabelState,
        String valueText, c_2 onValueChange, boolean valueEnabled, c_2 onSliderChange,
        String summaryText, c_2 onSummaryChange, boolean summaryEnabled, c_2 onCheckChange,
        a_2 onAction1, boolean radioEnabled, c_2 onDropdownChange, int dropdownIndex,
        boolean dropdownOpen, c_2 onDropdownSelect, int dropdownCount, X_2 dropdownState,
        X_2 dropdownLabelState, a_2 onAction2, a_2 onAction3, a_2 onAction4, a_2 onAction5,
        a_2 onAction6, boolean flagR, c_2 onFlagChange, a_2 onAction7, a_2 onAction8,
        boolean flagV, c_2 onFlagChange2, boolean flagX, c_2 onFlagChange3, boolean flagZ,
        c_2 onFlagChange4, a_2 onRadioAction, a_2 onAction9, a_2 onAction10
    ) {
        this.onTitleAction = onTitleAction;
        this.titleEnabled = titleEnabled;
        this.onToggleAction = onToggleAction;
        this.toggleEnabled = toggleEnabled;
        this.onAction1 = onAction1;
        this.onAction2 = onAction2;
        this.onAction3 = onAction3;
        this.onAction4 = onAction4;
        this.onAction5 = onAction5;
        this.flagR = flagR;
        this.onFlagChange = onFlagChange;
        this.onAction6 = onAction6;
        this.onCheckChange = onCheckChange;
        this.onRadioAction = onRadioAction;
        this.radioEnabled = radioEnabled;
        this.onDropdownChange = onDropdownChange;
        this.dropdownIndex = dropdownIndex;
        this.dropdownOpen = dropdownOpen;
        this.onDropdownSelect = onDropdownSelect;
        this.dropdownCount = dropdownCount;
        this.dropdownState = dropdownState;
        this.dropdownLabelState = dropdownLabelState;
        this.flagV = flagV;
        this.onFlagChange2 = onFlagChange2;
        this.flagX = flagX;
        this.onFlagChange3 = onFlagChange3;
        this.flagZ = flagZ;
        this.onFlagChange4 = onFlagChange4;
        this.onAction7 = onAction7;
        this.onAction8 = onAction8;
        this.onAction9 = onAction9;
        this.onAction10 = onAction10;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
        this.pageLabel = pageLabel;
        this.titleState = titleState;
        this.subtitleState = subtitleState;
        this.pageCountState = pageCountState;
        this.pageIndexState = pageIndexState;
        this.pageLabelState = pageLabelState;
        this.valueText = valueText;
        this.onValueChange = onValueChange;
        this.valueEnabled = valueEnabled;
        this.onSliderChange = onSliderChange;
        this.summaryText = summaryText;
        this.onSummaryChange = onSummaryChange;
        this.summaryEnabled = summaryEnabled;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        q_2 $composer = (q_2) composer;
        int $changed = ((Number) changed).intValue();
        // The sections are built unless the low two bits of $changed are 2 and $composer.E() is
        // true; in that case only $composer.T() runs. For example, a $changed of 3 always builds
        // them.
        if (($changed & 3) != 2 || !$composer.E()) {
            // Each title is looked up through StringRes.stringResource with the composer before
            // its section is rendered. Every renderSectionTitle call gets 48 as its last argument.
            String sectionTitle = StringRes.stringResource(2131756116, $composer);
            // The six sections run in a fixed order, each with its own g_2.b key. Changing a key
            // or swapping two calls changes which key goes with which content object.
            AppScreensKt.renderSectionTitle(sectionTitle, g_2.b(601528187, new TitleActionContent(onTitleAction, titleEnabled, onToggleAction, toggleEnabled), $composer), $composer, 48);
            String sectionTitle2 = StringRes.stringResource(2131756115, $composer);
            AppScreensKt.renderSectionTitle(sectionTitle2, g_2.b(-1523894926, new ServerDetailsContent(titleText, subtitleText, pageCount, pageIndex, pageLabel, titleState, subtitleState, pageCountState, pageIndexState, pageLabelState), $composer), $composer, 48);
            String sectionTitle3 = StringRes.stringResource(2131756117, $composer);
            AppScreensKt.renderSectionTitle(sectionTitle3, g_2.b(-922902157, new ConfirmActionContent(valueText, onValueChange, valueEnabled, onSliderChange, summaryText, onSummaryChange, summaryEnabled, onCheckChange, onAction1), $composer), $composer, 48);
            String sectionTitle4 = StringRes.stringResource(2131756122, $composer);
            AppScreensKt.renderSectionTitle(sectionTitle4, g_2.b(-321909388, new SliderSettingsContent(radioEnabled, onDropdownChange, dropdownIndex, dropdownOpen, onDropdownSelect, dropdownCount, dropdownState, dropdownLabelState), $composer), $composer, 48);
            String sectionTitle5 = StringRes.stringResource(2131756123, $composer);
            // The fifth section's content is SettingsScreen from app.chat, not a class from this
            // package.
            AppScreensKt.renderSectionTitle(sectionTitle5, g_2.b(279083381, new SettingsScreen(onAction2, onAction3, onAction4, onAction5, onAction6, flagR, onFlagChange, onAction7, onAction8), $composer), $composer, 48);
            String sectionTitle6 = StringRes.stringResource(2131756114, $composer);
            AppScreensKt.renderSectionTitle(sectionTitle6, g_2.b(880076150, new FlagsContent(flagV, onFlagChange2, flagX, onFlagChange3, flagZ, onFlagChange4, onRadioAction, onAction9, onAction10), $composer), $composer, 48);
        } else {
            $composer.T();
        }
        return y_2.a;
    }
}
