/*
 * Resumption object for JsonRpcConnection.sendRequest: invokeSuspend records the resumed value in
 * result, sets the sign bit of state, and re-enters sendRequest with two nulls and itself.
 */
package app.runtime;

public final class ClientContinuation extends w3.c_2 {
    public JsonRpcConnection connection;
    public O3.s_2 pending;
    public long offset;
    public Object result;

    public int state;
    public final JsonRpcConnection owner;

    public ClientContinuation(JsonRpcConnection jsonRpcConnection, u3.d_2 continuation) {
        super(continuation);
        this.owner = jsonRpcConnection;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.sendRequest(null, null, this);
    }
}
