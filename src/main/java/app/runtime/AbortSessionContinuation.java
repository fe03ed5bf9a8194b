/*
 * Keeps the resume state of ClaudeCodeProvider.abortSession: result receives the value it resumes
 * with and label the step reached.
 */
package app.runtime;

public final class AbortSessionContinuation extends w3.c_2 {
    public Object result;
    public int label;
    public final ClaudeCodeProvider owner;

    public AbortSessionContinuation(ClaudeCodeProvider claudeCodeProvider, u3.d_2 continuation) {
        super(continuation);
        this.owner = claudeCodeProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in the sign bit keeps the step bits, e.g. label 2 becomes -2147483646, before
        // abortSession is re-entered with a null first argument and this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.abortSession(null, this);
    }
}
