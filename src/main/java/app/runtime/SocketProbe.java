package app.runtime;

import app.settings3.AppScreens;
import app.util.ActivityHelper;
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
                socket.connect(new InetSocketAddress("127.0.0.1", port), 2500);
            } catch (Throwable error) {
                try {
                    throw error;
                } catch (Throwable rethrown) {
                    ActivityHelper.closeWith(socket, error);
                    throw rethrown;
                }
            }
            ActivityHelper.closeWith(socket, null);
            outcome = Boolean.TRUE;
        } catch (Throwable error) {
            outcome = AppScreens.wrapException(error);
        }
        return (Boolean) (outcome instanceof Result.Failure ? Boolean.FALSE : outcome);
    }
}
