/*
 * Suspended state of PromptRunner.runPrompt; on resume it calls runPrompt with two nulls, false
 * and itself.
 */
package app.runtime;

public final class RepoContinuation extends w3.c_2 {
    public int label;
    public Object result;
    public final PromptRunner owner;

    public RepoContinuation(PromptRunner promptRunner, u3.d_2 continuation) {
        super(continuation);
        this.owner = promptRunner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label = label | Integer.MIN_VALUE;
        // The boolean argument is fixed at false here and is not read from any saved field.
        return this.owner.runPrompt(null, null, false, this);
    }
}
