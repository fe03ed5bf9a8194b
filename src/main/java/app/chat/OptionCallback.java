/*
 * Answers a pending question's option when a Boolean is received. It calls a three-argument
 * callback with the question's request id, the option's index and the option's label. The
 * Boolean's value does not affect the call.
 */
package app.chat;

import com.dalvaro.andcode.core.api.QuestionOption;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class OptionCallback implements Function1 {
    public final Function3 callback;
    public final PendingQuestionUi question;
    public final int index;
    public final QuestionOption option;

    public OptionCallback(Function3 callback, PendingQuestionUi question, int index, QuestionOption option) {
        this.callback = callback;
        this.question = question;
        this.index = index;
        this.option = option;
    }

    @Override
    public final Object invoke(Object checked) {
        ((Boolean) checked).booleanValue();
        // The index is boxed to an Integer, and the label is read from the option each time, not
        // when the object is built.
        this.callback.invoke(this.question.request.getId(), Integer.valueOf(this.index), this.option.getLabel());
        return Unit.INSTANCE;
    }
}
