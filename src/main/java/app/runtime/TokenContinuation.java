/*
 * Resumption object for JsonRpcConnection.writeMessage: invokeSuspend records the resumed value in
 * result, sets the sign bit of state, and re-enters writeMessage with null and itself.
 */
package app.runtime;

public final class TokenContinuation extends w3.c_2 {
    public JsonRpcConnection client;
    public byte[] bytes;
    public X3.a_2 lock;
    public Object result;

    public int state;
    public final JsonRpcConnection owner;

    public TokenContinuation(JsonRpcConnection jsonRpcConnection, u3.d_2 continuation) {
        super(continuation);
        this.owner = jsonRpcConnection;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.writeMessage(null, this);
    }
}
