/*
 * Supplies the IPv4 and IPv6 loopback addresses and the 300 ms connect timeout that HostProbe
 * passes to Socket.connect.
 */
package app.runtime;

import java.util.List;

public final class HostConfig implements Listener {
    public static final List LOCAL_HOSTS = r3.n_2.P(new String[]{"127.0.0.1", "::1"});
    public final int timeoutMs;

    public HostConfig() {
        this.timeoutMs = 300;
    }
}
