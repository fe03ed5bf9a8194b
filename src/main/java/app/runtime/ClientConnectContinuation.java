/*
 * Resume state for NetworkDiscovery.registerService.
 */
package app.runtime;

public final class ClientConnectContinuation extends w3.c_2 {
    public Object result;
    public int label;
    public final NetworkDiscovery owner;

    public ClientConnectContinuation(NetworkDiscovery networkDiscovery, u3.d_2 continuation) {
        super(continuation);
        this.owner = networkDiscovery;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // registerService is called with null, 0 and this object once label carries the sign bit.
        Object objRegisterService = this.owner.registerService(null, 0, this);
        // Only a value returned without suspending is wrapped in q3.l_2; COROUTINE_SUSPENDED goes
        // back as is.
        return objRegisterService == v3.a_2.COROUTINE_SUSPENDED ? objRegisterService : new q3.l_2(objRegisterService);
    }
}
