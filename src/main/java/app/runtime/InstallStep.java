/*
 * Install state carrying a step number, with equality and hash based on step alone, so two
 * InstallStep(3) objects are equal, and toString gives Installing(step=3).
 */
package app.runtime;

public final class InstallStep implements InstallState {
    public final int step;

    public InstallStep(int i) {
        this.step = i;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstallStep)) {
            return false;
        }
        return this.step == ((InstallStep) obj).step;
    }

    public final int hashCode() {
        return Integer.hashCode(this.step);
    }

    public final String toString() {
        return "Installing(step=" + this.step + ")";
    }
}
