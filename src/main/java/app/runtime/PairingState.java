/*
 * A RuntimeResult holding the pairing port; hashCode and toString use only that port.
 */
package app.runtime;

public record PairingState(int pairingPort) implements RuntimeResult {

    @Override
    public int hashCode() {
        return Integer.hashCode(this.pairingPort);
    }

    @Override
    public String toString() {
        return "Pairing(pairingPort=" + this.pairingPort + ")";
    }
}
