/*
 * Supplies eight fixed composable bodies selected by index, each invoked with a composer and a
 * flags value. Every branch first checks the flags and the composer so that an unchanged call can
 * be skipped. Otherwise the branch emits an AppButton call, a text from a string resource, or an
 * icon with a resource-based description. Two branches cache objects in the composer's remembered
 * slots, and one caches an icon vector in a static field on ActivityHelper. ScreenLambdas and
 * ScreenLambdaSet wrap the static instances.
 */
package app.webview;

import widgets.AppButton;
import widgets.AppIcon;
import widgets.AppText;

import runtime.PathBuilder;

import app.chat.StringRes;
import app.runtime.ChatUtils;

import common.ActivityHelper;

/* Composable lambda helper: ScreenContent */
public final class ScreenContent implements functions.Function2 {
    /**
     * Instance names do not predict content: index 4 (arrowContent) shows chatIcon, while index 5
     * (offlineContent) draws the arrow vector.
     */
    public static final ScreenContent agentContent = new ScreenContent(1);
    public static final ScreenContent arrowContent = new ScreenContent(4);
    public static final ScreenContent emptyContent = new ScreenContent(7);
    public static final ScreenContent errorContent = new ScreenContent(2);
    public static final ScreenContent handBackContent = new ScreenContent(0);
    public static final ScreenContent loadingContent = new ScreenContent(6);
    public static final ScreenContent offlineContent = new ScreenContent(5);
    public static final ScreenContent retryContent = new ScreenContent(3);
    /**
     * Chooses the branch in invoke. Values 0 to 6 have cases, and 7 or any other value reaches the
     * default text branch.
     */
    public final int index;

    public ScreenContent(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        runtime.RuntimeToken empty = runtime.EmptyMarker.NONE;
        result.UnitValue unitValue = result.UnitValue.INSTANCE;
        switch (this.index) {
            case 0:
                runtime.Composer composer = (runtime.Composer) obj;
                // The body is skipped only when the two low bits of the flags equal 2 and the
                // composer reports skipping. Flags of 2 or 6 can skip, while 3 or 0 always render.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    AgentState agentState = AgentState.INSTANCE;
                    composer.startReplaceableGroup(142950264);
                    // The remembered handler is rebuilt when the composer reports that AgentState
                    // changed, or when nothing has been stored yet, which the empty marker NONE
                    // signals. Otherwise the cached reference is reused.
                    boolean changed = composer.changed(agentState);
                    Object rememberedValue = composer.rememberedValue();
                    if (changed || rememberedValue == empty) {
                        // A function reference naming handBack on AgentState; it is cast to a
                        // click handler and passed to showDialog as its action, with
                        // ScreenLambdas.firstLambda as content.
                        references.FunctionReference functionReference = new references.FunctionReference(0, agentState, AgentState.class, "handBack", "handBack()V", 0, 25);
                        composer.updateRememberedValue(functionReference);
                        rememberedValue = functionReference;
                    }
                    callables.ClickHandler clickHandler = (callables.ClickHandler) rememberedValue;
                    // Pairs with the startReplaceableGroup above and closes that group before the
                    // dialog is emitted.
                    composer.end(false);
                    AppButton.showDialog((functions.Action0) clickHandler, null, false, null, null, null, null, null, null, ScreenLambdas.firstLambda, composer, 805306368, 510);
                }
                return unitValue;
            case 1:
                runtime.Composer composer2 = (runtime.Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.isSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    composer2.startReplaceableGroup(-1136870753);
                    Object rememberedValue2 = composer2.rememberedValue();
                    // Unlike case 0, this checks only for the empty marker, so the IndexedAction
                    // is created once and kept for as long as the composer remembers it.
                    if (rememberedValue2 == empty) {
                        rememberedValue2 = new actions.IndexedAction(2);
                        composer2.updateRememberedValue(rememberedValue2);
                    }
                    functions.Action0 action = (functions.Action0) rememberedValue2;
                    composer2.end(false);
                    AppButton.showSecondaryDialog(action, null, false, null, null, null, null, null, null, ScreenLambdas.thirdLambda, composer2, 805306374, 510);
                }
                return unitValue;
            case 2:
                runtime.Composer composer3 = (runtime.Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer3.isSkipping()) {
                    composer3.skipToGroupEnd();
                } else {
                    // Case 2 and the default differ only in the string resource id passed to
                    // stringResource; the remaining AppText arguments are the same in both.
                    AppText.show(StringRes.stringResource(2131755595, composer3), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                            0, null, null, composer3, 0, 0, 131070);
                }
                return unitValue;
            case 3:
                runtime.Composer composer4 = (runtime.Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer4.isSkipping()) {
                    composer4.skipToGroupEnd();
                } else {
                    // Cases 3 and 4 both draw chatIcon and differ only in the resource id for the
                    // description text.
                    AppIcon.show(StringRes.chatIcon(), StringRes.stringResource(2131755767, composer4), null, 0L, composer4, 0, 12);
                }
                return unitValue;
            case 4:
                runtime.Composer composer5 = (runtime.Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer5.isSkipping()) {
                    composer5.skipToGroupEnd();
                } else {
                    AppIcon.show(StringRes.chatIcon(), StringRes.stringResource(2131755580, composer5), null, 0L, composer5, 0, 12);
                }
                return unitValue;
            case 5:
                runtime.Composer composer6 = (runtime.Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer6.isSkipping()) {
                    composer6.skipToGroupEnd();
                } else {
                    // Built once, then cached on ActivityHelper
                    vector.ImageVector imageVector = ActivityHelper.arrowForwardIcon;
                    // The cache lives in a static field, so the vector is shared by every
                    // composition that reaches this branch.
                    if (imageVector == null) {
                        vector.VectorBuilder vectorBuilder = new vector.VectorBuilder("AutoMirrored.Filled.ArrowForward", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, true, 96);
                        int i = vector.VectorDefaults.DEFAULT_TINT;
                        graphics.SolidBrush solidBrush = new graphics.SolidBrush(graphics.BlackColor.BLACK);
                        PathBuilder pathBuilder = new PathBuilder(1);
                        // All points stay between 4 and 20 on each axis, inside the 24 by 24 size
                        // given to the builder. Relative calls add to the current point; for
                        // example, the first relativeLineTo moves (12, 4) to (10.59, 5.41).
                        pathBuilder.moveTo(12.0f, 4.0f);
                        pathBuilder.relativeLineTo(-1.41f, 1.41f);
                        pathBuilder.lineTo(16.17f, 11.0f);
                        pathBuilder.horizontalLineTo(4.0f);
                        pathBuilder.relativeVerticalLineTo(2.0f);
                        pathBuilder.relativeLineTo(12.17f, 0.0f);
                        pathBuilder.relativeLineTo(-5.58f, 5.59f);
                        pathBuilder.lineTo(12.0f, 20.0f);
                        pathBuilder.relativeLineTo(8.0f, -8.0f);
                        pathBuilder.close();
                        vector.VectorBuilder.addPath(vectorBuilder, pathBuilder.nodes, 0, solidBrush);
                        imageVector = vectorBuilder.build();
                        ActivityHelper.arrowForwardIcon = imageVector;
                    }
                    AppIcon.show(imageVector, StringRes.stringResource(2131755587, composer6), null, 0L, composer6, 0, 12);
                }
                return unitValue;
            case 6:
                runtime.Composer composer7 = (runtime.Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer7.isSkipping()) {
                    composer7.skipToGroupEnd();
                } else {
                    // Mode 6 takes its icon from ChatUtils.refreshIcon rather than from StringRes.
                    AppIcon.show(ChatUtils.refreshIcon(), StringRes.stringResource(2131755593, composer7), null, 0L, composer7, 0, 12);
                }
                return unitValue;
            default:
                runtime.Composer composer8 = (runtime.Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer8.isSkipping()) {
                    composer8.skipToGroupEnd();
                } else {
                    AppText.show(StringRes.stringResource(2131755596, composer8), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                            0, null, null, composer8, 0, 0, 131070);
                }
                return unitValue;
        }
    }
}
