package app.runtime;

public final class RemoveContinuation extends w3.c_2 {
    public X3.c_2 store;
    public Object value;
    public int label;
    public Object result;
    public final ConfigStore owner;

    public RemoveContinuation(ConfigStore configStore, u3.d_2 continuation) {
        super(continuation);
        this.owner = configStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        // The resumed value is kept in result; removeValue's outcome is returned as is, without
        // wrapping.
        return this.owner.removeValue(this);
    }
}
