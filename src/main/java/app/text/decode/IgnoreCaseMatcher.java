/*
 * Predicate that casts each candidate to String and tests it against target ignoring case. A
 * non-String candidate throws ClassCastException.
 */
package app.text.decode;

import java.util.function.Predicate;

public final class IgnoreCaseMatcher implements Predicate {
    public final String target;

    public IgnoreCaseMatcher(final String target) {
        this.target = target;
    }

    @Override
    public final boolean test(final Object candidate) {
        return ((String) candidate).equalsIgnoreCase(this.target);
    }
}
