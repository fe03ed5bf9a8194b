/*
 * Adapts seventeen composable calls to one two-argument function. invoke takes a composer and a
 * flags value, selects a callee by mode, casts the three stored objects to that callee's parameter
 * types and returns the unit instance. Five constructors place their arguments into first, second
 * and third in different orders. The constructor picked must match the layout the mode expects, or
 * a cast in invoke throws ClassCastException. The flags argument is only null-checked or cast to
 * Number; the int field goes to the callee instead.
 */
package app.webview;

import app.chat.ChatImageSource;
import app.chat.FolderState;
import app.chat.StringRes;

import app.schedule2.DateFormats;
import app.schedule2.LoadAttachmentBitmaps;

import app.settings3.Comparisons;
import app.settings3.AppScreensKt;
import app.settings3.AppHelpers;
import app.settings3.UiHelpers;

import com.dalvaro.andcode.core.api.OpenCodeFileChange;

import app.ui.TerminalScreens;
import app.ui.TerminalUiState;
import app.ui.FileChangeList;

import app.runtime.AppIcons;
import app.runtime.ChatAgent;

import app.navigation.AppScreenKt;

import common.ActivityHelper;

/* Composable lambda helper: MultiActionLambda */
public final class MultiActionLambda implements functions.Function2 {
    public final int mode;
    public final Object first;
    public final Object third;
    public final Object second;
    /**
     * Passed to every callee with its lowest bit set via updateChangedFlags; for example, a stored
     * 8 becomes 9, and 9 stays 9.
     */
    public final int flag;

    /**
     * Puts the action in first. This suits modes 7, 9, 10 and 15, which read second and third as
     * data and first as the action.
     */
    public MultiActionLambda(Object second, Object third, functions.Action0 action, int flag, int mode) {
        this.mode = mode;
        this.second = second;
        this.third = third;
        this.first = action;
        this.flag = flag;
    }

    /**
     * Fixes mode 4, where renderFolderItem reads the image source from first, the modifier from
     * third and the callback from second.
     */
    public MultiActionLambda(ChatImageSource chatImageSource, layout.Modifier modifier, functions.Callback1 callback, int flag) {
        this.mode = 4;
        this.first = chatImageSource;
        this.third = modifier;
        this.second = callback;
        this.flag = flag;
    }

    /**
     * Stores the arguments in order, which is the layout read by modes 1, 5, 8, 13 and 14.
     */
    public MultiActionLambda(Object first, Object second, Object third, int flag, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
    }

    /**
     * Fills the same slots as the first constructor but takes the action as the second parameter;
     * modes 3 and 6 use this layout. Java chooses among these overloads by static argument types.
     * When both the second and third arguments are typed Action0, the last constructor wins, and
     * the third argument lands in second.
     */
    public MultiActionLambda(Object second, functions.Action0 action, Object third, int flag, int mode) {
        this.mode = mode;
        this.second = second;
        this.first = action;
        this.third = third;
        this.flag = flag;
    }

    /**
     * Holds two actions in first and second and the data object in third. This is the layout read
     * by modes 0, 2, 11, 12 and the default.
     */
    public MultiActionLambda(Object third, functions.Action0 action, functions.Action0 action2, int flag, int mode) {
        this.mode = mode;
        this.third = third;
        this.first = action;
        this.second = action2;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        result.UnitValue unitValue = result.UnitValue.INSTANCE;
        // Any mode outside 0 to 15, including a negative one, falls to the default and calls
        // showMessage.
        switch (this.mode) {
            case 0:
                // Throws NullPointerException for a null flags argument. Cases that cast it to
                // Number instead also throw ClassCastException for a non-number, and the value is
                // discarded either way.
                obj2.getClass();
                ActivityHelper.showVideoFilePinner((functions.Action0) this.first, (functions.Action0) this.second, (layout.Modifier) this.third, (runtime.Composer) obj, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 1:
                runtime.Composer composer = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                app.settings2.ModelKeys.renderChangeEntry((String) this.first, (OpenCodeFileChange) this.second, (app.ui.ConnectionFlags) this.third, composer, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 2:
                runtime.Composer composer2 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                WebViewComposables.renderStallBanner((app.diagnostics.StallDiagnosis) this.third, (functions.Action0) this.first, (functions.Action0) this.second, composer2, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 3:
                runtime.Composer composer3 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                StringRes.renderImagePreview((ChatImageSource) this.second, (functions.Action0) this.first, (functions.Callback1) this.third, composer3, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 4:
                runtime.Composer composer4 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                // Building mode 4 through one of the generic constructors still requires the image
                // source in first and the callback in second.
                FolderState.renderFolderItem((ChatImageSource) this.first, (layout.Modifier) this.third, (functions.Callback1) this.second, composer4, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 5:
                obj2.getClass();
                FolderState.renderFolderLink((String) this.first, (functions.Callback1) this.second, (functions.Callback1) this.third, (runtime.Composer) obj, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 6:
                obj2.getClass();
                DateFormats.renderDateChip((String) this.second, (functions.Action0) this.first, (layout.Modifier) this.third, (runtime.Composer) obj, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 7:
                runtime.Composer composer5 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                LoadAttachmentBitmaps.loadAttachment((schedule.ScheduleRun) this.second, (String) this.third, (functions.Action0) this.first, composer5, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 8:
                obj2.getClass();
                AppIcons.renderSourceLabel((functions.Action0) this.first, (String) this.second, (String) this.third, (runtime.Composer) obj, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 9:
                runtime.Composer composer6 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                AppScreensKt.renderIconButton((painter.IconSource) this.second, (String) this.third, (functions.Action0) this.first, composer6, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 10:
                runtime.Composer composer7 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                Comparisons.renderAgentOption((ChatAgent) this.second, (functions.Function2) this.third, (functions.Action0) this.first, composer7, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 11:
                runtime.Composer composer8 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                AppHelpers.showInfoSurface((app.ui.ChatRequest) this.third, (functions.Action0) this.first, (functions.Action0) this.second, composer8, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 12:
                runtime.Composer composer9 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                // Mode 12 casts third to TerminalUiState and passes the two actions in
                // first-then-second order to SessionStatusText.
                TerminalScreens.SessionStatusText((TerminalUiState) this.third, (functions.Action0) this.first, (functions.Action0) this.second, composer9, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 13:
                runtime.Composer composer10 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                UiHelpers.renderProviderPrompt((String) this.first, (String) this.second, (String) this.third, composer10, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 14:
                obj2.getClass();
                UiHelpers.renderFileChangeRow((OpenCodeFileChange) this.first, (app.ui.ConnectionFlags) this.second, (functions.Callback1) this.third, (runtime.Composer) obj, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            case 15:
                runtime.Composer composer11 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                UiHelpers.renderNewWorkspaceButton((FileChangeList) this.second, (functions.Callback1) this.third, (functions.Action0) this.first, composer11, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
            default:
                runtime.Composer composer12 = (runtime.Composer) obj;
                ((Number) obj2).intValue();
                AppScreenKt.showMessage((String) this.third, (functions.Action0) this.first, (functions.Action0) this.second, composer12, runtime.ComposerUtils.updateChangedFlags(this.flag | 1));
                return unitValue;
        }
    }
}
