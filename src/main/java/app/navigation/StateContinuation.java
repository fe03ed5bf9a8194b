package app.navigation;

import app.coroutines.MappingCollector;

public final class StateContinuation extends w3.c_2 {
    public Object result;
    public int label;
    public final MappingCollector collector;

    public StateContinuation(MappingCollector mappingCollector, u3.d_2 completion) {
        super(completion);
        this.collector = mappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this continuation as resuming, so collect picks up from the
        // saved label rather than starting over.
        this.label |= Integer.MIN_VALUE;
        return this.collector.collect(null, this);
    }
}
