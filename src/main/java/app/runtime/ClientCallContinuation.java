/*
 * Resume state for NetworkDiscovery.restart.
 */
package app.runtime;

public final class ClientCallContinuation extends w3.c_2 {
    public Object result;
    public int label;
    public final NetworkDiscovery client;

    public ClientCallContinuation(NetworkDiscovery networkDiscovery, u3.d_2 continuation) {
        super(continuation);
        this.client = networkDiscovery;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object objRestart = this.client.restart(this);
        // A direct value is wrapped in q3.l_2 while COROUTINE_SUSPENDED is returned untouched, so
        // a suspension still reaches the caller.
        return objRestart == v3.a_2.COROUTINE_SUSPENDED ? objRestart : new q3.l_2(objRestart);
    }
}
