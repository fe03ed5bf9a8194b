/*
 * State object for CloudTtsEngine.sendMessage, with slots for three arguments, one more object and
 * a delay; when resumed it calls sendMessage again with itself.
 */
package app.voice;

public final class CloudTtsSendContinuation extends w3.c_2 {
    public Object arg1;
    public Object arg2;
    public Object arg3;
    public X3.c_2 arg4;
    public long delay;
    public Object result;
    public int stateFlags;
    public final CloudTtsEngine owner;

    public CloudTtsSendContinuation(CloudTtsEngine owner, u3.d_2 p2) {
        super(p2);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags |= Integer.MIN_VALUE;
        // The arguments are null because the call receives this object, which keeps the fields
        // listed above.
        return this.owner.sendMessage(null, null, null, this);
    }
}
