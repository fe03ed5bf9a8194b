/*
 * A RuntimeResult holding a connected port; hashCode and toString use only that port.
 */
package app.runtime;

public record ConnectedState(int port) implements RuntimeResult {

    @Override
    public int hashCode() {
        return Integer.hashCode(this.port);
    }

    @Override
    public String toString() {
        return "Connected(port=" + this.port + ")";
    }
}
