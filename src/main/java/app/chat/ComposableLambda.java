/*
 * Holds up to five values and a kind tag, and later calls one of eight screen-rendering functions
 * with those values, the composer argument and derived flags. Each constructor fixes the kind and
 * decides which field keeps which argument. The general constructor takes the kind explicitly.
 * invoke switches on the kind, casts each field back to the type that target expects, and passes
 * them in that target's parameter order. A kind that does not match what the fields hold makes
 * those casts throw ClassCastException.
 */
package app.chat;

import java.util.List;
import app.items.ItemListContent;
import app.install.Language;
import app.language.LanguageSettings;
import app.settings3.Comparisons;
import app.settings3.SettingsUiState;
import app.settings3.UiComponents;
import app.settings3.UiHelpers;
import app.ui.ChatRequest;
import app.webview.WebViewScreens;

public final class ComposableLambda implements D3.e_2 {
    /**
     * The meaning of primary, secondary, tertiary, subject and extra depends on kind. Each case in
     * invoke shows which field feeds which parameter.
     */
    public final q3.e_2 primary;
    public final q3.e_2 secondary;
    public final q3.e_2 tertiary;
    public final Object subject;
    public final int kind;
    /**
     * This is the stored changed value. Every case sets its lowest bit before use.
     */
    public final int length;
    public final Object extra;

    /**
     * Kind 3 passes all five actions on in constructor order: primary, secondary, tertiary, then
     * subject and extra.
     */
    public ComposableLambda(D3.a_2 first, D3.a_2 second, D3.a_2 third, D3.a_2 fourth, D3.a_2 fifth, int length) {
        this.kind = 3;
        this.primary = first;
        this.secondary = second;
        this.tertiary = third;
        this.subject = fourth;
        this.extra = fifth;
        this.length = length;
    }

    /**
     * For kind 1 the single action goes into primary and the callbacks go into extra, secondary
     * and tertiary. Case 1 reads them back in exactly that arrangement.
     */
    public ComposableLambda(TodoGroupLike todoGroupLike, D3.c_2 firstCallback, D3.c_2 secondCallback, D3.a_2 action, D3.c_2 thirdCallback, int length) {
        this.kind = 1;
        this.subject = todoGroupLike;
        this.extra = firstCallback;
        this.secondary = secondCallback;
        this.primary = action;
        this.tertiary = thirdCallback;
        this.length = length;
    }

    /**
     * For kind 4 the callback is stored in extra, between the second and third actions. Case 4
     * passes it fourth.
     */
    public ComposableLambda(SettingsUiState settingsUiState, D3.a_2 firstAction, D3.a_2 secondAction, D3.c_2 callback, D3.a_2 thirdAction, int length) {
        this.kind = 4;
        this.subject = settingsUiState;
        this.primary = firstAction;
        this.secondary = secondAction;
        this.extra = callback;
        this.tertiary = thirdAction;
        this.length = length;
    }

    /**
     * For kind 6 the trailing content goes into tertiary and is cast back to D3.e_2 when rendered.
     */
    public ComposableLambda(ChatRequest chatRequest, D3.a_2 firstAction, D3.c_2 callback, D3.a_2 secondAction, D3.e_2 content, int length) {
        this.kind = 6;
        this.subject = chatRequest;
        this.primary = firstAction;
        this.extra = callback;
        this.secondary = secondAction;
        this.tertiary = content;
        this.length = length;
    }

    /**
     * Kinds with no dedicated constructor come through here, such as 0, 2 and 5 that invoke
     * handles. The caller must place each value in the field that the matching case reads.
     */
    public ComposableLambda(Object subject, Object extra, q3.e_2 primary, q3.e_2 secondary, q3.e_2 tertiary, int length, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.extra = extra;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.length = length;
    }

    /**
     * For kind 7 the action goes into primary but is passed last to renderFilteredList.
     */
    public ComposableLambda(String text, List list, D3.c_2 firstCallback, D3.c_2 secondCallback, D3.a_2 action, int length) {
        this.kind = 7;
        this.subject = text;
        this.extra = list;
        this.secondary = firstCallback;
        this.tertiary = secondCallback;
        this.primary = action;
        this.length = length;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0:
                ((Integer) changedArg).intValue();
                // Flags are derived from the stored length with bit 0 forced on. For example,
                // length 6 gives 6 | 1 = 7, which goes to R.d_2.g0.
                int webPageFlags = R.d_2.g0(this.length | 1);
                WebViewScreens.showWebPage((String) this.subject, (ChatOptions) this.extra, (D3.a_2) this.primary, (D3.a_2) this.secondary, (D3.a_2) this.tertiary, (R.q_2) composerArg, webPageFlags);
                return q3.y_2.a;
            case 1:
                ((Integer) changedArg).getClass();
                int folderFlags = R.d_2.g0(this.length | 1);
                D3.a_2 action = (D3.a_2) this.primary;
                D3.c_2 callback = (D3.c_2) this.tertiary;
                FolderState.renderFolder((TodoGroupLike) this.subject, (D3.c_2) this.extra, (D3.c_2) this.secondary, action, callback, (R.q_2) composerArg, folderFlags);
                return q3.y_2.a;
            case 2:
                ((Integer) changedArg).getClass();
                int pageItemFlags = R.d_2.g0(this.length | 1);
                D3.c_2 secondCallback = (D3.c_2) this.secondary;
                D3.c_2 thirdCallback = (D3.c_2) this.tertiary;
                // For kind 2 extra must hold a D3.f_2 and primary a D3.c_2, unlike kinds where
                // primary is a no-argument action.
                ItemListContent.renderPageItem((PendingQuestionUi) this.subject, (D3.f_2) this.extra, (D3.c_2) this.primary, secondCallback, thirdCallback, (R.q_2) composerArg, pageItemFlags);
                return q3.y_2.a;
            case 3:
                ((Integer) changedArg).intValue();
                int messageGroupFlags = R.d_2.g0(this.length | 1);
                MessageSet.renderMessageGroup((D3.a_2) this.primary, (D3.a_2) this.secondary, (D3.a_2) this.tertiary, (D3.a_2) this.subject, (D3.a_2) this.extra, (R.q_2) composerArg, messageGroupFlags);
                return q3.y_2.a;
            case 4:
                ((Integer) changedArg).intValue();
                int settingsFlags = R.d_2.g0(this.length | 1);
                Comparisons.renderSettingsGroup((SettingsUiState) this.subject, (D3.a_2) this.primary, (D3.a_2) this.secondary, (D3.c_2) this.extra, (D3.a_2) this.tertiary, (R.q_2) composerArg, settingsFlags);
                return q3.y_2.a;
            case 5:
                ((Integer) changedArg).intValue();
                int languageFlags = R.d_2.g0(this.length | 1);
                UiComponents.renderLanguageSection((Language) this.subject, (LanguageSettings) this.extra, (D3.a_2) this.primary, (D3.a_2) this.secondary, (D3.a_2) this.tertiary, (R.q_2) composerArg, languageFlags);
                return q3.y_2.a;
            case 6:
                ((Integer) changedArg).intValue();
                int chatRequestFlags = R.d_2.g0(this.length | 1);
                Comparisons.renderChatRequest((ChatRequest) this.subject, (D3.a_2) this.primary, (D3.c_2) this.extra, (D3.a_2) this.secondary, (D3.e_2) this.tertiary, (R.q_2) composerArg, chatRequestFlags);
                return q3.y_2.a;
            // Kind 7 lands here, and so does any kind value not listed above, so a wrong kind
            // renders a filtered list rather than failing in the switch.
            default:
                ((Integer) changedArg).intValue();
                int filteredListFlags = R.d_2.g0(this.length | 1);
                UiHelpers.renderFilteredList((String) this.subject, (List) this.extra, (D3.c_2) this.secondary, (D3.c_2) this.tertiary, (D3.a_2) this.primary, (R.q_2) composerArg, filteredListFlags);
                return q3.y_2.a;
        }
    }
}
