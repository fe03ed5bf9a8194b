/*
 * Resumption object for NetworkDiscovery.connect: invokeSuspend stores the resumed value, sets the
 * sign bit of state and re-enters connect with 0 and itself.
 */
package app.runtime;

public final class RetryContinuation extends w3.c_2 {
    public Object result;

    public int state;
    public final NetworkDiscovery owner;

    public RetryContinuation(NetworkDiscovery networkDiscovery, u3.d_2 continuation) {
        super(continuation);
        this.owner = networkDiscovery;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        Object connect = this.owner.connect(0, this);
        // A direct result is wrapped in a new q3.l_2; the suspended marker is passed back
        // unchanged.
        if (connect != v3.a_2.COROUTINE_SUSPENDED) {
            return new q3.l_2(connect);
        }
        return connect;
    }
}
