/*
 * Calls a Kotlin Function1 with the request id of a pending question and returns Unit. The id is
 * read when invoke runs, not when the object is built.
 */
package app.chat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class IdAction implements Function0 {
    public final Function1 callback;
    public final PendingQuestionUi question;
    public final int kind;

    public IdAction(Function1 callback, PendingQuestionUi question, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.question = question;
    }

    @Override
    public final Object invoke() {
        // The three branches do the same thing, so the kind value does not change what the
        // callback receives.
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.question.request.getId());
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(this.question.request.getId());
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.question.request.getId());
                return Unit.INSTANCE;
        }
    }
}
