/*
 * Resume state for NetworkDiscovery.checkAndRecover, with a NetworkDiscovery slot and an int slot
 * beside result and label.
 */
package app.runtime;

public final class ClientAttachContinuation extends w3.c_2 {
    public NetworkDiscovery L$0;
    public int I$0;
    public Object result;
    public int label;
    public final NetworkDiscovery owner;

    public ClientAttachContinuation(NetworkDiscovery networkDiscovery, u3.d_2 continuation) {
        super(continuation);
        this.owner = networkDiscovery;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // checkAndRecover is static, so owner is passed explicitly along with this object after
        // the sign bit is set.
        return NetworkDiscovery.checkAndRecover(this.owner, this);
    }
}
