/*
 * Continuation for a suspended Installer.fetch call that keeps a response, a label, the resumed
 * result and a callback, and on resume calls fetch again with itself and null for the other
 * arguments.
 */
package app.install;

import java.io.IOException;

import coroutine.Continuation;
import coroutines.BaseContinuation;
import functions.Callback1;
import okhttp3.Response;

public final class FetchContinuation extends BaseContinuation {

    public Response response;
    public int label;
    public Object result;
    public Callback1 callState;

    public final Installer installer;

    public FetchContinuation(Installer installer, Continuation fragmentInitializer) {
        super(fragmentInitializer);
        this.installer = installer;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws IOException {
        this.result = obj;
        // ORs in the sign bit of label and keeps its lower bits.
        this.label |= Integer.MIN_VALUE;
        return Installer.fetch(this.installer, null, null, null, this);
    }
}
