/*
 * Singleton VoskModelState marking the installed case; any two InstalledState objects are equal,
 * share one hash and print as Installed.
 */
package app.install;

public final class InstalledState implements VoskModelState {

    public final static InstalledState INSTANCE = new InstalledState();

    public InstalledState() {
    }

    @Override
    public final boolean equals(final Object environment) {
        if (this == environment) {
            return true;
        }
        if (!(environment instanceof InstalledState)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A constant hash agrees with equals, under which all instances are equal.
        return -517883606;
    }

    @Override
    public final String toString() {
        return "Installed";
    }
}
