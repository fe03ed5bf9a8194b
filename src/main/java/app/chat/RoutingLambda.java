/*
 * Defers one single-item call to invoke. The stored kind selects among fifteen target functions,
 * and $item is cast to the type that function takes. The call receives the composer from the first
 * argument, plus the stored flags with bit 0 set, run through R.d_2.g0. The second argument's
 * value is never read; it is only unboxed or null-checked.
 */
package app.chat;

import com.dalvaro.andcode.core.api.RunRetry;

import app.runtime.ProviderAuthConfig;
import app.runtime.McpStateListener;
import app.runtime.UpdateEvent;

public final class RoutingLambda implements D3.e_2 {
    /**
     * Values 0 to 13 pick a branch. Every other value, negatives too, runs the default mapUpdating
     * branch.
     */
    public final int kind;
    public final int $changed;
    /**
     * $item is typed Object so that one class covers every kind. A value of the wrong type for its
     * kind fails with ClassCastException only when invoke runs.
     */
    public final Object $item;

    /**
     * Arguments are flags first, kind second and item third. The two leading ints compile in
     * either order, so a swap goes unnoticed. For example, new RoutingLambda(0, 3, folderItem)
     * calls renderFolderItem with R.d_2.g0(1).
     */
    public RoutingLambda(int i, int kind, Object obj) {
        this.kind = kind;
        this.$item = obj;
        this.$changed = i;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int kind = this.kind;
        R.q_2 composer = (R.q_2) p1;
        Integer changed = (Integer) p2;
        switch (kind) {
            case 0:
                changed.intValue();
                int updatedFlags = R.d_2.g0(this.$changed | 1);
                chatitems.ItemListContent.renderChatListItem((ChatListItem) this.$item, composer, updatedFlags);
                return q3.y_2.a;
            case 1:
                changed.intValue();
                int updatedFlags2 = R.d_2.g0(this.$changed | 1);
                chatitems.ItemListContent.renderNoUrlChange((NoUrlChange) this.$item, composer, updatedFlags2);
                return q3.y_2.a;
            case 2:
                changed.intValue();
                int updatedFlags3 = R.d_2.g0(this.$changed | 1);
                webview.WebViewComposables.renderRunRetry((RunRetry) this.$item, composer, updatedFlags3);
                return q3.y_2.a;
            case 3:
                changed.intValue();
                int updatedFlags4 = R.d_2.g0(this.$changed | 1);
                FolderState.renderFolderItem((FolderItem) this.$item, composer, updatedFlags4);
                return q3.y_2.a;
            case 4:
                changed.getClass();
                int updatedFlags5 = R.d_2.g0(this.$changed | 1);
                // $item is cast to D3.f_2 and then to Z.b_2, so it has to satisfy both types;
                // showCard receives it as a Z.b_2.
                app.ui2.AuthSettingsContentKt.showCard((Z.b_2) ((D3.f_2) this.$item), composer, updatedFlags5);
                return q3.y_2.a;
            case 5:
                changed.intValue();
                int updatedFlags6 = R.d_2.g0(this.$changed | 1);
                // The same AntigravityControllerState type also feeds MessageDetails in
                // DispatchingLambda, which in addition takes an action.
                app.ui2.AuthSettingsContentKt.showPageStatus((app.runtime.AntigravityControllerState) this.$item, composer, updatedFlags6);
                return q3.y_2.a;
            case 6:
                changed.intValue();
                int updatedFlags7 = R.d_2.g0(this.$changed | 1);
                app.ui2.AuthSettingsContentKt.showPageSource((ProviderAuthConfig) this.$item, composer, updatedFlags7);
                return q3.y_2.a;
            case 7:
                changed.intValue();
                int updatedFlags8 = R.d_2.g0(this.$changed | 1);
                app.ui2.AuthSettingsContentKt.StateContent((app.agent.status.RuntimeStatus) this.$item, composer, updatedFlags8);
                return q3.y_2.a;
            case 8:
                changed.intValue();
                int updatedFlags9 = R.d_2.g0(this.$changed | 1);
                app.ui2.AuthSettingsContentKt.showItem((app.agent.status.Installing) this.$item, composer, updatedFlags9);
                return q3.y_2.a;
            case 9:
                changed.intValue();
                int updatedFlags10 = R.d_2.g0(this.$changed | 1);
                app.ui2.AuthSettingsContentKt.showChapterStatus((app.runtime.ClaudeCodeUiState) this.$item, composer, updatedFlags10);
                return q3.y_2.a;
            case 10:
                changed.intValue();
                int updatedFlags11 = R.d_2.g0(this.$changed | 1);
                app.settings3.Comparisons.compareStargazers((app.github.GitHubStarSnapshot) this.$item, composer, updatedFlags11);
                return q3.y_2.a;
            case 11:
                changed.intValue();
                int updatedFlags12 = R.d_2.g0(this.$changed | 1);
                app.settings3.ClaudeScreens.renderStatusLine((app.runtime.ServerDescribable) this.$item, composer, updatedFlags12);
                return q3.y_2.a;
            case 12:
                changed.intValue();
                int updatedFlags13 = R.d_2.g0(this.$changed | 1);
                app.settings3.AppScreensKt.showStatusMessage((McpStateListener) this.$item, composer, updatedFlags13);
                return q3.y_2.a;
            case 13:
                changed.intValue();
                int updatedFlags14 = R.d_2.g0(this.$changed | 1);
                // Kind 13 and the default both go to FileNodeMapper and differ only in the item
                // type, UpdateEvent or Updating.
                app.settings3.FileNodeMapper.mapUpdateEvent((UpdateEvent) this.$item, composer, updatedFlags14);
                return q3.y_2.a;
            default:
                // A kind of 14, or any out-of-range value, lands here and requires $item to be an
                // Updating.
                changed.intValue();
                int updatedFlags15 = R.d_2.g0(this.$changed | 1);
                app.settings3.FileNodeMapper.mapUpdating((app.agent.status.Updating) this.$item, composer, updatedFlags15);
                return q3.y_2.a;
        }
    }
}
