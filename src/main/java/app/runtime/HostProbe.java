/*
 * Coroutine body that checks whether anything accepts connections on the given port on this
 * machine. It tries each address in HostConfig.LOCAL_HOSTS in list order, opening a fresh socket
 * with the config's timeout, and returns true at the first successful connect. It returns false
 * once every address has failed with an IOException.
 */
package app.runtime;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class HostProbe extends w3.j implements D3.e_2 {
    public final HostConfig owner;

    public final int port;

    public HostProbe(HostConfig hostConfig, int i, u3.d_2 continuation) {
        super(2, continuation);
        this.owner = hostConfig;
        this.port = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invoke makes a new instance through create and runs it from the start with Unit.
        return ((HostProbe) create((O3.B_2) obj, (u3.d_2) obj2)).invokeSuspend(q3.y_2.a);
    }

    @Override
    public final u3.d_2 create(Object obj, u3.d_2 continuation) {
        return new HostProbe(this.owner, this.port, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        v3.a_2 suspended = v3.a_2.COROUTINE_SUSPENDED;
        app.settings3.D1_2.K(obj);
        final List list = HostConfig.LOCAL_HOSTS;
        int i = this.port;
        boolean z = false;
        // Succeeds as soon as one loopback address accepts a connection on the port.
        if (!(list instanceof Collection) || !list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                final HostConfig hostConfig = this.owner;
                try {
                    Socket socket = new Socket();
                    try {
                        // connect waits at most timeoutMs milliseconds per address; a refused or
                        // timed-out attempt throws IOException, which the outer catch swallows
                        // before the next address. A port outside 0 to 65535 makes
                        // InetSocketAddress throw IllegalArgumentException, which is not an
                        // IOException and so leaves the method.
                        socket.connect(new InetSocketAddress(str, i), hostConfig.timeoutMs);
                    } catch (Throwable th) {
                        a.a_2.b0(socket, th);
                        throw th;
                    }
                    a.a_2.b0(socket, null);
                    // The loop stops here, so later addresses are not tried once one succeeds.
                    z = true;
                    break;
                } catch (IOException unused) {
                }
            }
        }
        return Boolean.valueOf(z);
    }
}
