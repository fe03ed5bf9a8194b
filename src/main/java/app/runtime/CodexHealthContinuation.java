/*
 * Resume state for CodexProvider.health: result takes the resume value and label the step.
 */
package app.runtime;

public final class CodexHealthContinuation extends w3.c_2 {
    public Object result;
    public int label;
    public final CodexProvider owner;

    public CodexHealthContinuation(CodexProvider codexProvider, u3.d_2 continuation) {
        super(continuation);
        this.owner = codexProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, then calls health with this object; its return goes back
        // unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.owner.health(this);
    }
}
