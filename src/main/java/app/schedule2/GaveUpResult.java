/*
 * Value type for an ExecutionOutcome that wraps a RunTimeout, with equality, hashing and a
 * GaveUp(timeout=...) text form.
 */
package app.schedule2;

public final class GaveUpResult implements ExecutionOutcome {
    public final RunTimeout timeout;

    public GaveUpResult(RunTimeout timeout) {
        this.timeout = timeout;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GaveUpResult)) {
            return false;
        }
        // Equality compares the timeout by reference, so two results are equal only when they
        // share one RunTimeout instance.
        return this.timeout == ((GaveUpResult) other).timeout;
    }

    @Override
    public final int hashCode() {
        return this.timeout.hashCode();
    }

    @Override
    public final String toString() {
        return "GaveUp(timeout=" + this.timeout + ")";
    }
}
