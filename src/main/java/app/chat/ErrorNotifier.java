/*
 * Coroutine body that copies speech input into the chat text field. While the UI state reports
 * listening or speech processing, a non-blank partialText replaces the value held in textState.
 * Nothing suspends: invoke makes a fresh copy through create, runs its body once and returns Unit.
 */
package app.chat;

import app.coroutines2.CoroutineScope;
import app.settings3.AppScreens;
import app.webview.WebViewUtils;
import coroutine.Continuation;
import coroutines.CoroutineImpl;
import editor.EditorValue;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import result.UnitValue;
import runtime.MutableState;
import andcode.support.StringUtils;

public final class ErrorNotifier extends CoroutineImpl implements Function2 {
    public final ChatUiState uiState;
    public final MutableState textState;

    public ErrorNotifier(ChatUiState uiState, MutableState textState, Continuation continuation) {
        super(2, continuation);
        this.uiState = uiState;
        this.textState = textState;
    }

    @Override
    public final Continuation create(Object o, Continuation continuation) {
        return new ErrorNotifier(uiState, textState, continuation);
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        ErrorNotifier errorNotifier = (ErrorNotifier) create((CoroutineScope) o, (Continuation) o1);
        UnitValue unitValue = UnitValue.value;
        errorNotifier.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppScreens.throwIfFailed(o);
        ChatUiState uiState = this.uiState;
        // Either flag is enough. With both false, the text field is left as it is, even if
        // partialText holds words.
        if (uiState.isListening || uiState.isSpeechProcessing) {
            String text = uiState.partialText;
            // Blank partial text leaves the current field value in place instead of clearing it.
            if (!StringUtils.isBlank(text)) {
                // length is assigned inside the call below and used for both ends of the range;
                // for the text hello, both ends are 5.
                int length;
                // Places the cursor at the end of the text
                EditorValue value = new EditorValue(4, text, WebViewUtils.textRange(length = text.length(), length));
                textState.setValue(value);
            }
        }
        return UnitValue.value;
    }
}
