package app.runtime;

public final class StateContinuation extends w3.c_2 {
    public X3.c_2 request;
    public int label;
    public Object result;
    public Object value;
    public final Syncer owner;

    public StateContinuation(Syncer syncer, u3.d_2 continuation) {
        super(continuation);
        this.owner = syncer;
    }

    @Override
    public final Object invokeSuspend(Object stateContinuation) {
        // The resumed value is stored in result; the sign bit marks re-entry into syncState.
        this.result = stateContinuation;
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncState(this);
    }
}
