package app.chat;

public final class IdAction implements D3.a_2 {
    public final D3.c_2 callback;
    public final PendingQuestionUi question;
    public final int kind;

    public IdAction(D3.c_2 callback, PendingQuestionUi question, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.question = question;
    }

    /**
     * All kinds forward the question's request id. Question and its request must be non-null, or
     * invoke throws a NullPointerException.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.question.request.getId());
                return q3.y_2.a;
            case 1:
                this.callback.invoke(this.question.request.getId());
                return q3.y_2.a;
            default:
                this.callback.invoke(this.question.request.getId());
                return q3.y_2.a;
        }
    }
}
