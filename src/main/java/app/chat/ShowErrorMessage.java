/*
 * Coroutine body that restores an edit draft. When uiState.editDraft is non-null, it becomes the
 * text field value with the cursor at its end, and afterApply runs after that. A null draft leaves
 * both the field and afterApply untouched. invoke runs a fresh copy from create once and returns
 * Unit, because the body never suspends.
 */
package app.chat;

import app.coroutines2.CoroutineScope;
import app.settings3.AppScreens;
import app.webview.WebViewUtils;
import coroutine.Continuation;
import coroutines.CoroutineImpl;
import editor.EditorValue;
import functions.Action0;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import result.UnitValue;
import runtime.MutableState;

public final class ShowErrorMessage extends CoroutineImpl implements Function2 {
    public final ChatUiState uiState;
    public final Action0 afterApply;
    public final MutableState textState;

    public ShowErrorMessage(ChatUiState uiState, Action0 afterApply, MutableState textState,
            Continuation continuation) {
        super(2, continuation);
        this.uiState = uiState;
        this.afterApply = afterApply;
        this.textState = textState;
    }

    @Override
    public final Continuation create(Object o, Continuation continuation) {
        // create passes all three captured values to the new instance, so each launch sees the
        // same state, callback and text holder.
        Action0 afterApply = this.afterApply;
        MutableState textState = this.textState;
        return new ShowErrorMessage(uiState, afterApply, textState, continuation);
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        ShowErrorMessage showErrorMessage = (ShowErrorMessage) create((CoroutineScope) o, (Continuation) o1);
        UnitValue unitValue = UnitValue.value;
        showErrorMessage.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(o);
        String text = uiState.editDraft;
        // An empty draft is not null, so it still replaces the field and puts the cursor at 0.
        if (text != null) {
            int length;
            // Places the cursor at the end of the text
            EditorValue value = new EditorValue(4, text, WebViewUtils.textRange(length = text.length(), length));
            textState.setValue(value);
            // afterApply runs only after textState already holds the new value.
            afterApply.invoke();
        }
        return UnitValue.value;
    }
}
