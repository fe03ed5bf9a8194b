package app.chat;

public final class StateMachineContinuation extends w3.c_2 {
    public SessionState L$0;
    public int label;
    public Object result;

    public StateMachineContinuation(u3.d_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // result is stored before re-entry, because only this object is handed to loadMessageSet
        // alongside the two nulls.
        this.result = $result;
        // Marks the continuation as resumed before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        return MessageSet.loadMessageSet(null, null, this);
    }
}
