package app.runtime;

public final class SyncStepTwoContinuation extends w3.c_2 {
    public X3.c_2 request;
    public int label;
    public Object result;
    public Object value;
    public final Syncer owner;

    public SyncStepTwoContinuation(Syncer syncer, u3.d_2 continuation) {
        super(continuation);
        this.owner = syncer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The resumed value is stored in result; syncStepTwo is re-entered with only this object.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncStepTwo(this);
    }
}
