/*
 * Declares the hooks an editor component calls around its lifetime, focus, composition, commits
 * and changes to text and selection.
 */
package editor.commands;

import app.session2.DragAction;
import app.speech.SpeechResult;
import layout.TextChange;
import response.ResponseHandler;

public interface EditorCallback {
    void onAttach(ResponseHandler responseHandler);

    void onCommit();

    void onCompose(EditorText editorText, EditorController editorController, DragAction dragAction, D3.c_2 callback);

    void onDetach();

    void onFocus();

    void onReset();

    /**
     * Receives the editor text from both before and after the selection moved.
     */
    void onSelectionChanged(EditorText before, EditorText after);

    void onTextChanged(EditorText text, ErrorClassifier controller, TextChange diff, SpeechResult change, ResponseHandler trackingState, ResponseHandler other);
}
