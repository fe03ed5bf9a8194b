/*
 * Coroutine body that passes each string of the keys sequence, in order, to the connection's
 * handleLine, then hands the outcome to the failure handler. A throwable from iterating or from
 * handleLine ends the loop early and is caught here rather than thrown to the caller. The method
 * returns Unit whether or not a line failed.
 */
package app.runtime;

import handlers.FailureHandler;
import java.util.Iterator;
import java.util.concurrent.CancellationException;

public final class KeyUploader extends w3.j implements D3.e_2 {
    public Object result;
    public final D3.c_2 handler;
    public final K3.m_2 keys;
    public final JsonRpcConnection uploader;

    public KeyUploader(FailureHandler failureHandler, K3.m_2 sequence, JsonRpcConnection jsonRpcConnection, u3.d_2 continuation) {
        super(2, continuation);
        this.handler = failureHandler;
        this.keys = sequence;
        this.uploader = jsonRpcConnection;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((KeyUploader) create((O3.B_2) obj, (u3.d_2) obj2)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        // create copies handler, sequence and connection into a new instance and stores the
        // receiver, the coroutine scope, in result for invokeSuspend to read.
        KeyUploader keyUploader = new KeyUploader((FailureHandler) this.handler, this.keys, this.uploader, continuation);
        keyUploader.result = obj;
        return keyUploader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        q3.y_2 unitValue = q3.y_2.a;
        v3.a_2 suspended = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(obj);
        // Here result holds the scope set by create, not a resumed value.
        O3.B_2 coroutineScope = (O3.B_2) this.result;
        JsonRpcConnection jsonRpcConnection = this.uploader;
        try {
            Iterator it = this.keys.iterator();
            while (it.hasNext()) {
                jsonRpcConnection.handleLine((String) it.next());
            }
            // On success obj becomes the Unit value; on failure it is built from the caught
            // throwable, so one handler call below serves both paths.
            obj = unitValue;
        } catch (Throwable th) {
            obj = app.settings3.D1_2.t(th);
        }
        Throwable exceptionOrNull = q3.l_2.a(obj);
        // The handler is told of the outcome (null on success) unless the scope was cancelled.
        if (!(exceptionOrNull instanceof CancellationException) && O3.D_2.s(coroutineScope)) {
            this.handler.invoke(exceptionOrNull);
        }
        // Failures reach the caller only through the handler, never as a thrown exception.
        return unitValue;
    }
}
