package app.chat;

import com.dalvaro.andcode.core.api.QuestionOption;

public final class OptionCallback implements D3.c_2 {
    public final D3.f_2 callback;
    public final PendingQuestionUi question;
    public final int index;
    public final QuestionOption option;

    public OptionCallback(D3.f_2 callback, PendingQuestionUi question, int index, QuestionOption option) {
        this.callback = callback;
        this.question = question;
        this.index = index;
        this.option = option;
    }

    /**
     * The checked value is only cast to Boolean. The callback fires with the request id, index and
     * label whether it is true or false.
     */
    @Override
    public final Object invoke(Object checked) {
        ((Boolean) checked).booleanValue();
        this.callback.invoke(this.question.request.getId(), Integer.valueOf(this.index), this.option.getLabel());
        return q3.y_2.a;
    }
}
