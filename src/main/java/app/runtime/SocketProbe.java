package app.runtime;

import java.net.InetSocketAddress;
import java.net.Socket;
import kotlin.Result;

public final class SocketProbe {
    // True when a TCP connection to the local port succeeds within 2.5 seconds.
    public static boolean isPortOpen(int port) {
        Object outcome;
        try {
            Socket socket = new Socket();
            try {
                // The timeout is 2500 ms; an out-of-range port, a refused connection or a timeout
                // all throw here and reach the outer catch.
                socket.connect(new InetSocketAddress("127.0.0.1", port), 2500);
            } catch (Throwable error) {
                try {
                    throw error;
                } catch (Throwable rethrown) {
                    // closeFinally closes the socket and attaches any failure from closing to the
                    // original error as a suppressed exception before it is rethrown.
                    kotlin.io.CloseableKt.closeFinally(socket, error);
                    throw rethrown;
                }
            }
            kotlin.io.CloseableKt.closeFinally(socket, null);
            outcome = Boolean.TRUE;
        } catch (Throwable error) {
            outcome = kotlin.ResultKt.createFailure(error);
        }
        // Any caught Throwable, including one raised while closing after a successful connect,
        // yields false; only a clean connect and close yields true.
        return (Boolean) (outcome instanceof Result.Failure ? Boolean.FALSE : outcome);
    }
}
