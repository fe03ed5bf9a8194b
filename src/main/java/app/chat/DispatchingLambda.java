/*
 * Defers a call to one of twenty-three target functions until invoke runs. Each instance stores a
 * kind, two captured objects and an int of flags. invoke casts the captures to the types that kind
 * expects and passes them, the first invoke argument cast to R.q_2, and the adjusted flags to the
 * chosen function. The second invoke argument is checked only for null, and its value is never
 * used.
 */
package app.chat;

import com.dalvaro.andcode.core.api.PermissionRequest;

import java.util.List;
import java.util.Set;

// The kind selects which composable is recomposed with the captured arguments.
public final class DispatchingLambda implements D3.e_2 {
    /**
     * Values 0 to 21 select a branch. Any other value, negative included, falls to the default
     * branch.
     */
    public final int kind;
    /**
     * capture1 and capture2 are untyped so that one class serves every branch. A capture whose
     * type does not match its kind's cast throws ClassCastException when invoke runs, not at
     * construction.
     */
    public final Object capture1;
    public final Object capture2;
    /**
     * changedFlags is never sent as it is: invoke sets bit 0 first and hands the result to
     * R.d_2.g0.
     */
    public final int changedFlags;

    /**
     * changedFlags comes first and kind second, and both are ints, so swapping them compiles but
     * picks the wrong branch. For example, new DispatchingLambda(6, 2, list, action) reaches the
     * web content branch with 6 | 1 = 7 given to R.d_2.g0.
     */
    public DispatchingLambda(int changedFlags, int kind, Object capture1, Object capture2) {
        this.kind = kind;
        this.capture1 = capture1;
        this.capture2 = capture2;
        this.changedFlags = changedFlags;
    }

    /**
     * Used only for kind 9. The action comes first and the modifier second, and invoke passes them
     * to renderActivityAction in that same order.
     */
    public DispatchingLambda(D3.a_2 capture2, d0.q_2 capture1, int changedFlags) {
        this.kind = 9;
        this.capture2 = capture2;
        this.capture1 = capture1;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int kind = this.kind;
        R.q_2 composer = (R.q_2) p1;
        Integer changed = (Integer) p2;
        switch (kind) {
            case 0:
                // getClass here, and intValue in other branches, serve only to throw
                // NullPointerException on a null second argument; the Integer's value is
                // discarded.
                changed.getClass();
                int updatedFlags = R.d_2.g0(changedFlags | 1);
                chatitems.ItemListContent.renderSessionRequest((SessionRequest) capture1, (D3.a_2) capture2, composer, updatedFlags);
                return q3.y_2.a;
            case 1:
                changed.intValue();
                int updatedFlags2 = R.d_2.g0(changedFlags | 1);
                app.settings2.ModelKeys.renderProviderItems((ItemsProvider) capture1, (D3.a_2) capture2, composer, updatedFlags2);
                return q3.y_2.a;
            case 2:
                changed.intValue();
                int updatedFlags3 = R.d_2.g0(changedFlags | 1);
                webview.WebViewComposables.renderWebContent((List) capture1, (D3.a_2) capture2, composer, updatedFlags3);
                return q3.y_2.a;
            case 3:
                changed.intValue();
                int updatedFlags4 = R.d_2.g0(changedFlags | 1);
                // Here capture2 is cast to D3.f_2, not to D3.a_2 as in most branches.
                FolderState.renderPermissionRequest((PermissionRequest) capture1, (D3.f_2) capture2, composer, updatedFlags4);
                return q3.y_2.a;
            case 4:
                changed.getClass();
                int updatedFlags5 = R.d_2.g0(changedFlags | 1);
                FolderState.renderChatMessage((ChatMessage) capture1, (D3.c_2) capture2, composer, updatedFlags5);
                return q3.y_2.a;
            case 5:
                changed.intValue();
                int updatedFlags6 = R.d_2.g0(changedFlags | 1);
                FolderState.renderErrorInfo((ErrorInfo) capture1, (D3.a_2) capture2, composer, updatedFlags6);
                return q3.y_2.a;
            case 6:
                changed.intValue();
                int updatedFlags7 = R.d_2.g0(changedFlags | 1);
                FolderState.renderImageInfo((ImageInfo) capture1, (D3.c_2) capture2, composer, updatedFlags7);
                return q3.y_2.a;
            case 7:
                changed.intValue();
                int updatedFlags8 = R.d_2.g0(changedFlags | 1);
                FolderState.renderEventKind((EventKind) capture1, (D3.c_2) capture2, composer, updatedFlags8);
                return q3.y_2.a;
            case 8:
                changed.intValue();
                int updatedFlags9 = R.d_2.g0(changedFlags | 1);
                activity.ActivityHelper.showText((String) capture1, (D3.c_2) capture2, composer, updatedFlags9);
                return q3.y_2.a;
            case 9:
                changed.getClass();
                int updatedFlags10 = R.d_2.g0(changedFlags | 1);
                // The action is the first argument and the modifier the second, the reverse of the
                // capture numbering.
                activity.ActivityHelper.renderActivityAction((D3.a_2) capture2, (d0.q_2) capture1, composer, updatedFlags10);
                return q3.y_2.a;
            case 10:
                changed.intValue();
                int updatedFlags11 = R.d_2.g0(changedFlags | 1);
                // Both captures are data here, a String and a RateLimitWindow, with no callback.
                app.settings2.ModelKeys.renderRateWindow((String) capture1, (app.agent.status.RateLimitWindow) capture2, composer, updatedFlags11);
                return q3.y_2.a;
            case 11:
                changed.intValue();
                int updatedFlags12 = R.d_2.g0(changedFlags | 1);
                app.ui2.AuthSettingsContentKt.ProviderSelectionList((Set) capture1, (D3.c_2) capture2, composer, updatedFlags12);
                return q3.y_2.a;
            case 12:
                changed.intValue();
                int updatedFlags13 = R.d_2.g0(changedFlags | 1);
                MessageSet.renderAgent((app.agent.status.AgentId) capture1, (D3.a_2) capture2, composer, updatedFlags13);
                return q3.y_2.a;
            case 13:
                changed.intValue();
                int updatedFlags14 = R.d_2.g0(changedFlags | 1);
                app.settings3.UiComponents.LocalizedTopBar((screens.TopBarState) capture1, (D3.a_2) capture2, composer, updatedFlags14);
                return q3.y_2.a;
            case 14:
                changed.intValue();
                int updatedFlags15 = R.d_2.g0(changedFlags | 1);
                // capture1 holds a D3.c_2 callback and capture2 a D3.a_2.
                app.settings3.HitTestUtils.renderHitTestArea((D3.c_2) capture1, (D3.a_2) capture2, composer, updatedFlags15);
                return q3.y_2.a;
            case 15:
                changed.intValue();
                int updatedFlags16 = R.d_2.g0(changedFlags | 1);
                // As in the rate window branch, capture2 is a RuntimeOption rather than a
                // callback.
                app.settings3.AppScreens.RuntimeSelector((app.settings3.ServerInfoUiState) capture1, (screens.RuntimeOption) capture2, composer, updatedFlags16);
                return q3.y_2.a;
            case 16:
                changed.intValue();
                int updatedFlags17 = R.d_2.g0(changedFlags | 1);
                app.settings3.AppScreens.ServerInfoScreen((app.agent.status.ConnectionManager) capture1, (D3.a_2) capture2, composer, updatedFlags17);
                return q3.y_2.a;
            case 17:
                changed.intValue();
                int updatedFlags18 = R.d_2.g0(changedFlags | 1);
                app.settings3.UiComponents.ConnectionStatusRow((voice.VoiceStatus) capture1, (D3.a_2) capture2, composer, updatedFlags18);
                return q3.y_2.a;
            case 18:
                changed.intValue();
                int updatedFlags19 = R.d_2.g0(changedFlags | 1);
                // capture1 must be an AntigravityControllerState here. The same pair stored under
                // kind 5 would instead fail its ErrorInfo cast.
                app.settings3.AppScreens.MessageDetails((app.runtime.AntigravityControllerState) capture1, (D3.a_2) capture2, composer, updatedFlags19);
                return q3.y_2.a;
            case 19:
                changed.intValue();
                int updatedFlags20 = R.d_2.g0(changedFlags | 1);
                app.settings3.AppScreens.RuntimeList((app.runtime.AgentMode) capture1, (D3.c_2) capture2, composer, updatedFlags20);
                return q3.y_2.a;
            case 20:
                changed.intValue();
                int updatedFlags21 = R.d_2.g0(changedFlags | 1);
                app.settings3.ClaudeScreens.renderOptionList((app.runtime.DeviceItem) capture1, (D3.c_2) capture2, composer, updatedFlags21);
                return q3.y_2.a;
            case 21:
                changed.intValue();
                int updatedFlags22 = R.d_2.g0(changedFlags | 1);
                app.ui.TerminalScreens.ServerItem((server.TerminalServer) capture1, (D3.a_2) capture2, composer, updatedFlags22);
                return q3.y_2.a;
            default:
                changed.intValue();
                // Reached for kind 22 and for any value outside 0 to 21. An unexpected kind
                // therefore renders a workspace row instead of failing, provided capture1 casts to
                // FileChangeList.
                int updatedFlags23 = R.d_2.g0(changedFlags | 1);
                app.settings3.UiHelpers.renderWorkspaceRow((app.ui.FileChangeList) capture1, (D3.c_2) capture2, composer, updatedFlags23);
                return q3.y_2.a;
        }
    }
}
