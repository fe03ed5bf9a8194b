/*
 * Calls a three-argument D3.f_2 callback with a pending question's request id, an option index
 * boxed to an Integer, and that option's label. Both kind branches make the same call, so the kind
 * does not change the result.
 */
package app.chat;

import com.dalvaro.andcode.core.api.QuestionOption;

public final class OptionIdAction implements D3.a_2 {
    public final D3.f_2 callback;
    public final PendingQuestionUi question;
    public final int index;
    public final QuestionOption option;
    public final int kind;

    public OptionIdAction(D3.f_2 callback, PendingQuestionUi question, int index, QuestionOption option, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.question = question;
        this.index = index;
        this.option = option;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The id and the label are read at invoke time, so they reflect the question and
                // option objects as they are then.
                this.callback.invoke(this.question.request.getId(), Integer.valueOf(this.index), this.option.getLabel());
                return q3.y_2.a;
            default:
                this.callback.invoke(this.question.request.getId(), Integer.valueOf(this.index), this.option.getLabel());
                return q3.y_2.a;
        }
    }
}
